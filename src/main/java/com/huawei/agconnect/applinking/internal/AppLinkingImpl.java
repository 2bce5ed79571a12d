/*
 * Resolves incoming links into ResolvedLinkData and builds long or short links from a JSON
 * description. getAppLinking picks one path per call: legacy extra data in the intent, the
 * multi-source referrer lookup on a first launch without intent data, or resolveIntent.
 * resolveIntent handles click ids, Facebook app link bundles, custom-scheme links, https links and
 * the clipboard. Click ids and https links go to AppLinkingService, and each server reply
 * completes a TaskCompletionSource owned by the caller's task. The clipboard setting is read once
 * from manifest metadata in the constructor and copied into the shared ReferrerManager.
 */
package com.huawei.agconnect.applinking.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.agconnect.applinking.AGConnectAppLinking;
import com.huawei.agconnect.applinking.AppLinkingException;
import com.huawei.agconnect.applinking.ReferrerProvider;
import com.huawei.agconnect.applinking.ResolvedLinkData;
import com.huawei.agconnect.applinking.ShortAppLinking;
import com.huawei.agconnect.applinking.internal.model.AndroidParams;
import com.huawei.agconnect.applinking.internal.model.CampaignParams;
import com.huawei.agconnect.applinking.internal.model.IosParams;
import com.huawei.agconnect.applinking.internal.model.IosTrackingParams;
import com.huawei.agconnect.applinking.internal.model.IpadParams;
import com.huawei.agconnect.applinking.internal.model.LinkRequest;
import com.huawei.agconnect.applinking.internal.model.LongLinkParams;
import com.huawei.agconnect.applinking.internal.model.PreviewParams;
import com.huawei.agconnect.applinking.internal.model.ShortLinkRequest;
import com.huawei.agconnect.applinking.internal.model.ShortLinkResponse;
import com.huawei.agconnect.applinking.internal.model.SocialParams;
import com.huawei.agconnect.applinking.internal.model.Trackable;
import com.huawei.agconnect.common.api.Logger;

import com.huawei.agconnect.annotation.SharedInstance;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hmf.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@SharedInstance
public class AppLinkingImpl extends AGConnectAppLinking {
    /**
     * Off unless the manifest metadata says Available; gates the clipboard fallback in
     * resolveIntent. ReferrerManager keeps its own flag, which starts true and is overwritten only
     * when the metadata holds Available or Unavailable.
     */
    private boolean clipboardEnabled = false;

    /**
     * Construction only reads the clipboard metadata, which also updates the shared
     * ReferrerManager flag.
     */
    public AppLinkingImpl(Context context, com.huawei.agconnect.AGConnectOptions agConnectOptions) {
        readClipboardPermission(context);
    }

    /**
     * Used on a first launch with no intent data: waits for ReferrerManager's click id, then
     * resolves it with firstLaunch true.
     */
    private Task<ResolvedLinkData> getLinkFromReferrer(final Activity activity) {
        final TaskCompletionSource<ResolvedLinkData> taskSource = new TaskCompletionSource<>();

        // read the click id from app gallery, the custom referrer or the clipboard
        Task<String> referrer = ReferrerManager.getInstance().getReferrer(activity);

        referrer.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> referrer) {
                // A failed lookup, such as code 103 when no source yields an id, is passed on
                // unchanged.
                if (!referrer.isSuccessful()) {
                    taskSource.setException(referrer.getException());
                    return;
                }

                resolveClickId(referrer.getResult(), true, taskSource);
            }
        });
        return taskSource.getTask();
    }

    /**
     * Resolves a link carried by the intent. Without a data string the clipboard is the only
     * fallback. Otherwise the URL must be handled by some installed activity. It is then treated,
     * in this order, as a click id link, a Facebook app link, a custom-scheme deep link or an
     * https link resolved by the server.
     */
    private Task<ResolvedLinkData> resolveIntent(final Activity activity, final Intent intent,
                                                 final boolean firstLaunch) {
        final TaskCompletionSource<ResolvedLinkData> taskSource = new TaskCompletionSource<>();
        final ClipboardReader clipboardReader = new ClipboardReader();
        String url = intent.getDataString();
        if (url == null) {
            if (clipboardEnabled) {
                // Reads the clipboard directly rather than through ReferrerManager, so the app
                // gallery and custom sources are not consulted on this path.
                Task<String> clipboardTask = clipboardReader.readClipboard(activity);

                clipboardTask.addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String clipboardText) {
                        Map<?, ?> params = UrlParser.getParams(clipboardText);

                        // The click id is taken from the agc_click_id key of the parsed
                        // parameters; without it the task fails with code 107.
                        String id = (String) params.get("agc_click_id");

                        if (id != null) {
                            resolveClickId(id, firstLaunch, taskSource);

                            Logger.d("AppLinkingSDK", "read referrer from clipboard : " + id);

                            // Cleared only after a click id is found, so the same text is not
                            // picked up again by a later read.
                            clipboardReader.clearClipboard(activity);
                        } else {
                            taskSource.setException(new AppLinkingException("not find refer from clipboard", 107));
                        }
                    }
                });

                clipboardTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        taskSource.setException(e);
                    }
                });
            } else {
                // With clipboard reading off and no URL there is nothing to resolve, so the task
                // fails at once with code 1.
                taskSource.setException(new AppLinkingException("no intent data", 1));
            }
            return taskSource.getTask();
        }
        // A fresh VIEW intent for the URL checks that some installed activity handles it; a null
        // component fails the task with code 106.
        Intent testIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager pm = activity.getPackageManager();
        ComponentName componentName = testIntent.resolveActivity(pm);
        if (componentName == null) {
            taskSource.setException(new AppLinkingException("not from intent filter", 106));
            return taskSource.getTask();
        }
        // A click id in the URL takes priority over every other form of link.
        String clickId = UrlParser.getParam(url, "agc_click_id");
        if (clickId != null) {
            resolveClickId(clickId, firstLaunch, taskSource);
        } else {
            // Facebook app links carry the real link as target_url in this bundle; it is resolved
            // like an https long link.
            Bundle facebookBundle = intent.getBundleExtra("al_applink_data");
            if (facebookBundle != null) {
                String targetUrl = facebookBundle.getString("target_url");
                if (targetUrl != null) {
                    Logger.d("AppLinkingSDK", "link form facebook");

                    resolveLongLink(targetUrl, firstLaunch, taskSource);

                    return taskSource.getTask();
                }
            }
            // Any scheme other than https, including a missing one, is returned as the deep link
            // itself, stamped with the current time and never sent to the server.
            if (!"https".equals(Uri.parse(url).getScheme())) // schema link
            {
                final ResolvedLinkDataImpl.Builder builder = ResolvedLinkDataImpl.builder();
                builder.setLinkType(ResolvedLinkData.LinkType.AppLinking);
                builder.setDeepLink(url);
                builder.setClickTimestamp(System.currentTimeMillis());
                taskSource.setResult(builder.build());
                return taskSource.getTask();
            }

            // https format
            resolveLongLink(url, firstLaunch, taskSource);
        }
        // Often returned before the server call finishes; its listener completes this task later.
        return taskSource.getTask();
    }

    /**
     * Handles legacy links that put a JSON object in the AGC_LINK_DATA extra, parsed on a
     * background thread. A missing deepLink becomes an empty string and a missing clickTimestamp
     * becomes 0. Malformed JSON fails the task with the JSONException.
     */
    private Task<ResolvedLinkData> resolveV1ExtraData(final Intent intent) {
        Logger.d("AppLinkingSDK", "From V1 extra data");
        return Tasks.callInBackground(new Callable<ResolvedLinkData>() {
            @Override
            public ResolvedLinkData call() throws JSONException {
                String extraData = intent.getStringExtra("com.huawei.agc.links.AGC_LINK_DATA");

                if (extraData != null) {
                    JSONObject jsonObject = new JSONObject(extraData);
                    String deepLink = jsonObject.optString("deepLink");
                    long clickTs = jsonObject.optLong("clickTimestamp", 0);

                    // deeplink
                    ResolvedLinkDataImpl.Builder builder = ResolvedLinkDataImpl.builder();
                    builder.setLinkType(ResolvedLinkData.LinkType.AppLinking);
                    builder.setDeepLink(deepLink);
                    builder.setClickTimestamp(clickTs);

                    return builder.build();
                }

                return null;
            }
        });
    }

    /**
     * Only the exact strings Available and Unavailable change the flags. Missing metadata, a
     * missing key or any other value leaves both flags as they were.
     */
    private void readClipboardPermission(Context context) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);

            value = info.metaData == null ? null
                : info.metaData.getString("com.huawei.agconnect.applinking.READ_CLIPBOARD_PERMISSION");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("AppLinkingSDK", "not found", e);
        }

        if ("Unavailable".equals(value)) {
            // The chained assignment gives this instance's flag and the shared ReferrerManager
            // flag the same value.
            ReferrerManager.getInstance().clipboardEnabled = clipboardEnabled = false;
        } else if ("Available".equals(value)) {
            ReferrerManager.getInstance().clipboardEnabled = clipboardEnabled = true;
        }
    }

    /**
     * Skips keys that are absent; any present value, number or string, is written through
     * toString.
     */
    private void appendParam(Uri.Builder builder, JSONObject paramsJson, String key) {
        Object value = paramsJson.opt(key);
        if (value != null) {
            builder.appendQueryParameter(key, value.toString());
        }
    }

    /**
     * Sends a click id to the server, adding the referrer source label on a first launch. A
     * transport failure passes its exception on. An unsuccessful reply becomes an
     * AppLinkingException with the server's message and code. Otherwise the reply maps to
     * UnifiedLinking or AppLinking data.
     */
    private void resolveClickId(String clickId, boolean firstLaunch, final TaskCompletionSource<ResolvedLinkData> taskSource) {
        LinkRequest request = new LinkRequest(firstLaunch);
        request.setClickId(clickId);
        if (firstLaunch) {
            request.setReferrerSource(ReferrerManager.getInstance().getReferrerSource());
        }
        Task<Trackable> task = AppLinkingService.requestLongLink(request);

        task.addOnCompleteListener(new OnCompleteListener<Trackable>() {
            @Override
            public void onComplete(final Task<Trackable> task) {
                if (!task.isSuccessful()) {
                    taskSource.setException(task.getException());
                    return;
                }

                final Trackable trackable = task.getResult();
                if (!trackable.isSuccess()) {
                    taskSource.setException(new AppLinkingException(trackable.getResultMessage(), trackable.getResultCode()));
                    return;
                }

                // UnifiedLinking needs both the type string and the info object. If either is
                // missing, the reply is read as an ordinary app link, which requires
                // getAppLinkInfo to be non-null.
                if (trackable.getLinkType() != null
                    && trackable.getLinkType().equals("UnifiedLinking")
                    && trackable.getUnifiedLinkInfo() != null) {
                    final ResolvedLinkDataImpl.Builder builder = ResolvedLinkDataImpl.builder();
                    builder.setLinkType(ResolvedLinkData.LinkType.UnifiedLinking);
                    builder.setParameters(trackable.getUnifiedLinkInfo().getParameters());
                    builder.setClickTimestamp(trackable.getClickTimestamp());
                    // The label reflects the source recorded by the latest ReferrerManager lookup,
                    // or null when none was recorded or it was the clipboard.
                    builder.setReferrerSource(ReferrerManager.getInstance().getReferrerSource());

                    final ResolvedLinkDataImpl resolvedLinkData = builder.build();

                    taskSource.setResult(resolvedLinkData);
                } else {
                    final ResolvedLinkDataImpl.Builder builder = ResolvedLinkDataImpl.builder();
                    builder.setLinkType(ResolvedLinkData.LinkType.AppLinking);
                    builder.setDeepLink(trackable.getAppLinkInfo().getDeepLink());
                    builder.setExtras(trackable.getAppLinkInfo().getExtras());
                    builder.setParameters(trackable.getAppLinkInfo().getParameters());
                    builder.setClickTimestamp(trackable.getClickTimestamp());
                    builder.setReferrerSource(ReferrerManager.getInstance().getReferrerSource());

                    final ResolvedLinkDataImpl resolvedLinkData = builder.build();

                    taskSource.setResult(resolvedLinkData);
                }
            }
        });
    }

    /**
     * Sends a full link URL to the server; unlike resolveClickId it never adds a referrer source.
     * A successful reply yields the server's deep link, extras and parameters. Any failure other
     * than the not-found result becomes an exception.
     */
    private void resolveLongLink(final String url, boolean firstLaunch,
                                 final TaskCompletionSource<ResolvedLinkData> taskSource) {
        LinkRequest request = new LinkRequest(firstLaunch);
        request.setLinkUrl(url);
        Task<Trackable> task = AppLinkingService.requestLongLink(request);

        task.addOnCompleteListener(new OnCompleteListener<Trackable>() {
            @Override
            public void onComplete(final Task<Trackable> task) {
                if (!task.isSuccessful()) {
                    taskSource.setException(task.getException());
                    return;
                }

                final Trackable trackable = task.getResult();
                if (trackable.isSuccess()) {
                    final ResolvedLinkDataImpl.Builder builder = ResolvedLinkDataImpl.builder();
                    builder.setLinkType(ResolvedLinkData.LinkType.AppLinking);
                    builder.setDeepLink(trackable.getAppLinkInfo().getDeepLink());
                    builder.setExtras(trackable.getAppLinkInfo().getExtras());
                    builder.setParameters(trackable.getAppLinkInfo().getParameters());
                    builder.setClickTimestamp(trackable.getClickTimestamp());

                    final ResolvedLinkDataImpl resolvedLinkData = builder.build();

                    taskSource.setResult(resolvedLinkData);
                } else {
                    // Not-found is treated as a plain deep link rather than an error: the original
                    // URL becomes the deep link, stamped with the current time.
                    if (trackable.getResultCode() == 204865576) // not found
                    {
                        Logger.i("AppLinkingSDK", "open request is prefix not found, return link url");

                        final ResolvedLinkDataImpl.Builder builder = ResolvedLinkDataImpl.builder();
                        builder.setLinkType(ResolvedLinkData.LinkType.AppLinking);
                        builder.setDeepLink(url);
                        builder.setClickTimestamp(System.currentTimeMillis());

                        final ResolvedLinkDataImpl resolvedLinkData = builder.build();

                        taskSource.setResult(resolvedLinkData);
                    } else {
                        taskSource.setException(new AppLinkingException(task.getResult().getResultMessage(),
                            task.getResult().getResultCode()));
                    }
                }
            }
        });
    }

    /**
     * Maps the creation JSON to a short link request. expire_time is raised to at least 5 and
     * multiplied by 60. For example, 10 becomes 600, 3 becomes 300, and a missing value uses
     * 1051200, giving 63072000. A full long_app_linking string wins over the parameters object.
     * With neither, an error is logged and the request carries no link.
     */
    private ShortLinkRequest buildLongLinkRequest(JSONObject longLinkJson) {
        ShortLinkRequest request = new ShortLinkRequest();

        request.setSuffix((String) longLinkJson.opt("suffix"));

        // expire
        long expireTime = longLinkJson.optLong("expire_time", 1051200L);
        expireTime = expireTime > 5 ? expireTime : 5;
        request.setExpireTime(expireTime * 60);
        if (longLinkJson.opt("long_app_linking") != null)//设置了longLink
        {
            request.setLongLink((String) longLinkJson.opt("long_app_linking"));
        } else if (longLinkJson.optJSONObject("parameters") == null) {//未设置长链参数
            Logger.e("AppLinkingSDK", "call setUriPrefix() or setLongLink() first.");
        } else {
            JSONObject parameters = longLinkJson.optJSONObject("parameters");
            if (parameters != null) {
                LongLinkParams longLink = new LongLinkParams();
                // uri_prefix comes from the top level; every other field comes from the nested
                // parameters object.
                longLink.setUriPrefix((String) longLinkJson.opt("uri_prefix"));
                longLink.setDeepLink((String) parameters.opt("deeplink"));
                longLink.setAndroidParams(buildAndroidParams(parameters));
                longLink.setIosParams(buildIosParams(parameters));
                longLink.setSocialParams(buildSocialParams(parameters));
                longLink.setCampaignParams(buildCampaignParams(parameters));
                longLink.setPreviewParams(buildPreviewParams(parameters));
                // These casts require Integer values or absence; a string or long stored under
                // these keys throws ClassCastException.
                longLink.setPreviewType((Integer) parameters.opt("preview_type"));
                longLink.setLandingPage((Integer) parameters.opt("isLandingPage"));
                request.setLinkParams(longLink);
            }
        }
        return request;
    }

    /**
     * Each section builder returns null unless one of its trigger keys is present, so the request
     * omits that section. Here android_open_type or android_fallback_url alone does not create it.
     */
    private AndroidParams buildAndroidParams(JSONObject parameters) {
        if (parameters.opt("android_deeplink") == null
            && parameters.opt("android_package_name") == null) {
            return null;
        }
        AndroidParams android = new AndroidParams();
        android.setDeepLink((String) parameters.opt("android_deeplink"));
        android.setPackageName((String) parameters.opt("android_package_name"));
        android.setOpenType((Integer) parameters.opt("android_open_type"));
        android.setFallbackUrl((String) parameters.opt("android_fallback_url"));
        return android;
    }

    private SocialParams buildSocialParams(JSONObject parameters) {
        if (parameters.opt("social_title") == null
            && parameters.opt("social_desc") == null
            && parameters.opt("social_image") == null) {
            return null;
        }
        SocialParams socialParams = new SocialParams();
        socialParams.setTitle((String) parameters.opt("social_title"));
        socialParams.setDescription((String) parameters.opt("social_desc"));
        socialParams.setImageUrl((String) parameters.opt("social_image"));
        return socialParams;
    }

    /**
     * Any one of the three campaign keys creates the section; the others stay null.
     */
    private CampaignParams buildCampaignParams(JSONObject parameters) {
        if (parameters.opt("campaign_name") == null
            && parameters.opt("campaign_medium") == null
            && parameters.opt("campaign_channel") == null) {
            return null;
        }
        CampaignParams campaignParams = new CampaignParams();
        campaignParams.setName((String) parameters.opt("campaign_name"));
        campaignParams.setMedium((String) parameters.opt("campaign_medium"));
        campaignParams.setChannel((String) parameters.opt("campaign_channel"));
        return campaignParams;
    }

    /**
     * ios_fallback_url alone does not create this section, but ipad_bundle_id does, so an
     * iPad-only link still gets an IosParams wrapper.
     */
    private IosParams buildIosParams(JSONObject parameters) {
        if (parameters.opt("ios_link") == null
            && parameters.opt("ios_bundle_id") == null
            && parameters.opt("ipad_bundle_id") == null) {
            return null;
        }
        IosParams iosParams = new IosParams();
        iosParams.setIosLink((String) parameters.opt("ios_link"));
        iosParams.setBundleId((String) parameters.opt("ios_bundle_id"));
        iosParams.setFallbackUrl((String) parameters.opt("ios_fallback_url"));
        iosParams.setIpadParams(buildIpadParams(parameters));
        iosParams.setTrackingParams(buildIosTrackingParams(parameters));
        return iosParams;
    }

    /**
     * Depends only on ipad_bundle_id; ipad_fallback_url by itself is dropped.
     */
    private IpadParams buildIpadParams(JSONObject parameters) {
        if (parameters.opt("ipad_bundle_id") != null) {
            IpadParams iPadParams = new IpadParams();
            iPadParams.setBundleId((String) parameters.opt("ipad_bundle_id"));
            iPadParams.setFallbackUrl((String) parameters.opt("ipad_fallback_url"));
            return iPadParams;
        }
        return null;
    }

    /**
     * Any one of the four tracking keys is enough to build the whole section.
     */
    private IosTrackingParams buildIosTrackingParams(JSONObject parameters) {
        if (parameters.opt("mt") == null
            && parameters.opt("at") == null
            && parameters.opt("ct") == null
            && parameters.opt("pt") == null) {
            return null;
        }
        IosTrackingParams iosTrackingParams = new IosTrackingParams();
        iosTrackingParams.setMediaType((String) parameters.opt("mt"));
        iosTrackingParams.setCampaignToken((String) parameters.opt("ct"));
        iosTrackingParams.setProviderToken((String) parameters.opt("pt"));
        iosTrackingParams.setAffiliateToken((String) parameters.opt("at"));
        return iosTrackingParams;
    }

    private PreviewParams buildPreviewParams(JSONObject parameters) {
        if (parameters.opt("android_preview_url") == null
            && parameters.opt("ios_preview_url") == null) {
            return null;
        }
        PreviewParams previewParams = new PreviewParams();
        previewParams.setAndroidPreviewUrl((String) parameters.opt("android_preview_url"));
        previewParams.setIosPreviewUrl((String) parameters.opt("ios_preview_url"));
        return previewParams;
    }

    /**
     * Builds the long link locally without a server call. A non-empty long_app_linking is returned
     * as parsed. Otherwise scheme, authority and path come from uri_prefix. Each listed key
     * present in parameters is appended as a query parameter in the fixed order below, and keys
     * not listed are ignored.
     */
    public Uri buildLink(JSONObject createLinkJson) {
        String longLink = createLinkJson.optString("long_app_linking");
        if (longLink.length() > 0) {
            return Uri.parse(longLink);//设置了整个长链
        }

        Uri.Builder builder = new Uri.Builder();
        Uri prefix = Uri.parse(createLinkJson.optString("uri_prefix"));
        builder.scheme(prefix.getScheme());
        builder.authority(prefix.getAuthority());
        builder.path(prefix.getPath());

        // Without a parameters object the result is just the prefix.
        JSONObject parameters = createLinkJson.optJSONObject("parameters");
        if (parameters != null) {
            appendParam(builder, parameters, "deeplink");
            appendParam(builder, parameters, "android_deeplink");
            appendParam(builder, parameters, "android_fallback_url");
            appendParam(builder, parameters, "android_open_type");
            appendParam(builder, parameters, "android_package_name");
            appendParam(builder, parameters, "campaign_channel");
            appendParam(builder, parameters, "campaign_medium");
            appendParam(builder, parameters, "campaign_name");
            appendParam(builder, parameters, "ios_link");
            appendParam(builder, parameters, "ios_bundle_id");
            appendParam(builder, parameters, "ios_fallback_url");
            appendParam(builder, parameters, "ipad_bundle_id");
            appendParam(builder, parameters, "ipad_fallback_url");
            appendParam(builder, parameters, "at");
            appendParam(builder, parameters, "pt");
            appendParam(builder, parameters, "ct");
            appendParam(builder, parameters, "mt");
            appendParam(builder, parameters, "preview_type");
            appendParam(builder, parameters, "social_desc");
            appendParam(builder, parameters, "social_image");
            appendParam(builder, parameters, "social_title");
            appendParam(builder, parameters, "android_preview_url");
            appendParam(builder, parameters, "ios_preview_url");
            appendParam(builder, parameters, "isLandingPage");
            appendParam(builder, parameters, "region_id");
        }

        return builder.build();
    }

    @Override
    public Task<ResolvedLinkData> getAppLinking(Activity activity) {
        return getAppLinking(activity, activity.getIntent());
    }

    @Override
    public Task<ResolvedLinkData> getAppLinking(Activity activity, Intent intent) {
        // A null intent falls back to the activity's own intent.
        if (intent == null) {
            intent = activity.getIntent();
        }

        String extraString = null;
        // Any exception from reading the extra is logged and treated as no legacy data.
        try {
            extraString = intent.getStringExtra("com.huawei.agc.links.AGC_LINK_DATA");
        } catch (Exception e) {
            Logger.e("AppLinkingSDK", "intent get extra fail", e);
        }

        // v1 extra data
        if (!TextUtils.isEmpty(extraString)) {
            // Legacy data takes precedence over every other path, and LaunchState is neither read
            // nor marked here.
            return resolveV1ExtraData(intent);
        }

        boolean firstLaunch = LaunchState.getInstance().isFirstLaunch();
        if (firstLaunch) {
            // Marked before resolving, so later calls use firstLaunch false even if this
            // resolution fails.
            LaunchState.getInstance().markLaunched();

            // A first launch with a URL still goes through resolveIntent, with firstLaunch true.
            if (intent.getDataString() == null) {
                return getLinkFromReferrer(activity);
            }
        }

        return resolveIntent(activity, intent, firstLaunch);
    }

    @Override
    public Task<ResolvedLinkData> getAppLinking(Activity activity, Uri url) {
        // A bare intent has no legacy extra, so the URL follows the same rules as an incoming
        // link.
        Intent intent = new Intent();
        intent.setData(url);
        return getAppLinking(activity, intent);
    }

    public Task<ShortAppLinking> createShortLink(JSONObject createShortLinkJson) {
        final TaskCompletionSource<ShortAppLinking> taskSource = new TaskCompletionSource<>();
        // An unsuccessful server reply fails the task with the reply's message and code; a
        // transport failure passes its exception through.
        Task<ShortLinkResponse> task = AppLinkingService.requestShortLink(buildLongLinkRequest(createShortLinkJson));
        task.addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<ShortLinkResponse>() {
            @Override
            public void onSuccess(ShortLinkResponse source) {
                if (source.isSuccess()) {
                    final ShortAppLinkingImpl shortAppLinking = new ShortAppLinkingImpl(
                        source.getShortLink(),
                        source.getTestLink());
                    taskSource.setResult(shortAppLinking);
                } else {
                    taskSource.setException(new AppLinkingException(
                        source.getResultMessage(),
                        source.getResultCode()));
                }
            }
        });
        task.addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskSource.setException(e);
            }
        });

        return taskSource.getTask();
    }

    @Override
    public void setCustomReferrer(ReferrerProvider referrerProvider) {
        // Stored in the shared ReferrerManager; it does not affect a click id that lookup has
        // already cached.
        ReferrerManager.getInstance().setCustomReferrer(referrerProvider);
    }
}
