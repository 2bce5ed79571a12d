package androidx.databinding;

/** DataBindingUtil instantiates this class by name; the app must provide it (normally generated). */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.seltetor.now.android.ui.mobile.LayoutDataBinderMapper());
        addMapper(new app.downloads.DownloadsDataBinderMapper());
        addMapper(new com.seltetor.now.android.ui.leanback.LeanbackDataBinderMapper());
    }
}
