/*
 * Holds named integer values, grouped by the prefixes TextAppearance_, Theme_ and Widget_, as
 * public static final int fields with no methods and no instance state. Callers read a value by
 * its field name; nothing here interprets the numbers. Most fields are constant variables with
 * inline initializers, so Java copies their values into every class that reads them. Two fields
 * are blank finals assigned in the static block at the end, so callers read those from this class
 * at run time, and that read triggers class initialization.
 */
package app.leanback.res;

/**
 * Final, so it cannot be subclassed. No constructor is declared, so Java supplies a public
 * no-argument one. An instance would carry nothing, because every member is static.
 */
public final class LeanbackStyles {
  /**
   * In the TextAppearance_ group the values rise by one per field in declaration order, from
   * 2132017753 here to 2132017776 at TextAppearance_LeanbackBase, including the statically
   * assigned 2132017774. If you add a field, pick a value that does not collide with a neighbour,
   * since nothing here checks uniqueness.
   */
  public static final int TextAppearance_Leanback = 2132017753;

  public static final int TextAppearance_Leanback_DetailsActionButton = 2132017754;

  public static final int TextAppearance_Leanback_DetailsDescriptionBody = 2132017755;

  public static final int TextAppearance_Leanback_DetailsDescriptionSubtitle = 2132017756;

  public static final int TextAppearance_Leanback_DetailsDescriptionTitle = 2132017757;

  public static final int TextAppearance_Leanback_ErrorMessage = 2132017758;

  public static final int TextAppearance_Leanback_Header = 2132017759;

  public static final int TextAppearance_Leanback_Header_Section = 2132017760;

  public static final int TextAppearance_Leanback_ImageCardView = 2132017761;

  public static final int TextAppearance_Leanback_ImageCardView_Content = 2132017762;

  public static final int TextAppearance_Leanback_ImageCardView_Title = 2132017763;

  public static final int TextAppearance_Leanback_PlaybackControlLabel = 2132017764;

  public static final int TextAppearance_Leanback_PlaybackControlsTime = 2132017765;

  public static final int TextAppearance_Leanback_PlaybackMediaItemDuration = 2132017766;

  public static final int TextAppearance_Leanback_PlaybackMediaItemName = 2132017767;

  public static final int TextAppearance_Leanback_PlaybackMediaItemNumber = 2132017768;

  public static final int TextAppearance_Leanback_PlaybackMediaListHeaderTitle = 2132017769;

  public static final int TextAppearance_Leanback_Row_Header = 2132017770;

  public static final int TextAppearance_Leanback_Row_Header_Description = 2132017771;

  public static final int TextAppearance_Leanback_Row_HoverCardDescription = 2132017772;

  public static final int TextAppearance_Leanback_Row_HoverCardTitle = 2132017773;

  /**
   * Declared without an initializer, so it is not a constant variable: it cannot appear in a
   * switch case label or an annotation value, and other classes read its current value instead of
   * a copy. Its value, 2132017774, is set in the static block and fits between its neighbours
   * 2132017773 and 2132017775.
   */
  public static final int TextAppearance_Leanback_SearchTextEdit;

  public static final int TextAppearance_Leanback_Title = 2132017775;

  public static final int TextAppearance_LeanbackBase = 2132017776;

  /**
   * The Theme_AppCompat_ group runs from 2132017848 to 2132017858, and the Theme_Leanback group
   * resumes at 2132017874. The gap between the two is not used by any field here.
   */
  public static final int Theme_AppCompat_Leanback = 2132017848;

  public static final int Theme_AppCompat_Leanback_Browse = 2132017849;

  public static final int Theme_AppCompat_Leanback_Details = 2132017850;

  public static final int Theme_AppCompat_Leanback_Details_NoSharedElementTransition = 2132017851;

  public static final int Theme_AppCompat_Leanback_GuidedStep = 2132017852;

  public static final int Theme_AppCompat_Leanback_GuidedStep_Half = 2132017853;

  /**
   * Declaration order does not follow numeric order here. GuidedStepBase is 2132017855 but is
   * declared before GuidedStep_HalfBase at 2132017854. Code that iterates fields by reflection
   * must not assume ascending values.
   */
  public static final int Theme_AppCompat_Leanback_GuidedStepBase = 2132017855;

  public static final int Theme_AppCompat_Leanback_GuidedStep_HalfBase = 2132017854;

  public static final int Theme_AppCompat_Leanback_Onboarding = 2132017856;

  public static final int Theme_AppCompat_Leanback_VerticalGrid = 2132017857;

  public static final int Theme_AppCompat_LeanbackBase = 2132017858;

  public static final int Theme_Leanback = 2132017874;

  public static final int Theme_Leanback_Browse = 2132017875;

  public static final int Theme_Leanback_Details = 2132017876;

  public static final int Theme_Leanback_Details_NoSharedElementTransition = 2132017877;

  public static final int Theme_Leanback_GuidedStep = 2132017878;

  /**
   * The same reordering appears in this group: GuidedStepBase is 2132017881 while the two
   * GuidedStep_Half fields that follow are 2132017879 and 2132017880.
   */
  public static final int Theme_Leanback_GuidedStepBase = 2132017881;

  public static final int Theme_Leanback_GuidedStep_Half = 2132017879;

  public static final int Theme_Leanback_GuidedStep_HalfBase = 2132017880;

  public static final int Theme_Leanback_Onboarding = 2132017882;

  public static final int Theme_Leanback_VerticalGrid = 2132017883;

  public static final int Theme_LeanbackBase = 2132017884;

  /**
   * The Widget_ group rises by one per field from 2132018244 here to 2132018323 at
   * Widget_LeanbackBase. The static block supplies 2132018275 for Widget_Leanback_ImageCardView.
   */
  public static final int Widget_Leanback = 2132018244;

  public static final int Widget_Leanback_BaseCardViewStyle = 2132018245;

  public static final int Widget_Leanback_DetailsActionButtonStyle = 2132018246;

  public static final int Widget_Leanback_DetailsActionButtonStyleBase = 2132018247;

  public static final int Widget_Leanback_DetailsDescriptionBodyStyle = 2132018248;

  public static final int Widget_Leanback_DetailsDescriptionSubtitleStyle = 2132018249;

  public static final int Widget_Leanback_DetailsDescriptionTitleStyle = 2132018250;

  public static final int Widget_Leanback_ErrorMessageStyle = 2132018251;

  public static final int Widget_Leanback_GridItems = 2132018252;

  public static final int Widget_Leanback_GridItems_VerticalGridView = 2132018253;

  public static final int Widget_Leanback_GuidanceBreadcrumbStyle = 2132018254;

  public static final int Widget_Leanback_GuidanceContainerStyle = 2132018255;

  public static final int Widget_Leanback_GuidanceDescriptionStyle = 2132018256;

  public static final int Widget_Leanback_GuidanceIconStyle = 2132018257;

  public static final int Widget_Leanback_GuidanceTitleStyle = 2132018258;

  public static final int Widget_Leanback_GuidedActionItemCheckmarkStyle = 2132018259;

  public static final int Widget_Leanback_GuidedActionItemChevronStyle = 2132018260;

  public static final int Widget_Leanback_GuidedActionItemContainerStyle = 2132018261;

  public static final int Widget_Leanback_GuidedActionItemContentStyle = 2132018262;

  public static final int Widget_Leanback_GuidedActionItemDescriptionStyle = 2132018263;

  public static final int Widget_Leanback_GuidedActionItemIconStyle = 2132018264;

  public static final int Widget_Leanback_GuidedActionItemTitleStyle = 2132018265;

  public static final int Widget_Leanback_GuidedActionsContainerStyle = 2132018266;

  public static final int Widget_Leanback_GuidedActionsListStyle = 2132018267;

  public static final int Widget_Leanback_GuidedActionsSelectorStyle = 2132018268;

  public static final int Widget_Leanback_GuidedButtonActionsListStyle = 2132018269;

  public static final int Widget_Leanback_GuidedSubActionsListStyle = 2132018270;

  public static final int Widget_Leanback_Header = 2132018271;

  public static final int Widget_Leanback_Header_Section = 2132018272;

  public static final int Widget_Leanback_Headers = 2132018273;

  public static final int Widget_Leanback_Headers_VerticalGridView = 2132018274;

  /**
   * Like TextAppearance_Leanback_SearchTextEdit, this is a blank final assigned in the static
   * block. It is therefore not usable as a compile-time constant in switch labels or annotations.
   * Its value, 2132018275, fills the slot between Headers_VerticalGridView at 2132018274 and
   * ImageCardView_BadgeStyle at 2132018276.
   */
  public static final int Widget_Leanback_ImageCardView;

  public static final int Widget_Leanback_ImageCardView_BadgeStyle = 2132018276;

  public static final int Widget_Leanback_ImageCardView_ContentStyle = 2132018277;

  public static final int Widget_Leanback_ImageCardView_ImageStyle = 2132018278;

  public static final int Widget_Leanback_ImageCardView_InfoAreaStyle = 2132018279;

  public static final int Widget_Leanback_ImageCardView_TitleStyle = 2132018280;

  public static final int Widget_Leanback_ImageCardViewStyle = 2132018281;

  public static final int Widget_Leanback_OnboardingDescriptionStyle = 2132018282;

  public static final int Widget_Leanback_OnboardingHeaderStyle = 2132018283;

  public static final int Widget_Leanback_OnboardingLogoStyle = 2132018284;

  public static final int Widget_Leanback_OnboardingMainIconStyle = 2132018285;

  public static final int Widget_Leanback_OnboardingNavigatorContainerStyle = 2132018286;

  public static final int Widget_Leanback_OnboardingPageIndicatorStyle = 2132018287;

  public static final int Widget_Leanback_OnboardingStartButtonStyle = 2132018288;

  public static final int Widget_Leanback_OnboardingStartButtonStyleBase = 2132018289;

  public static final int Widget_Leanback_OnboardingTitleStyle = 2132018290;

  public static final int Widget_Leanback_PickerStyle = 2132018291;

  public static final int Widget_Leanback_PickerStyle_DatePickerStyle = 2132018292;

  public static final int Widget_Leanback_PickerStyle_PinPickerStyle = 2132018293;

  public static final int Widget_Leanback_PickerStyle_TimePickerStyle = 2132018294;

  public static final int Widget_Leanback_PlaybackControlLabelStyle = 2132018295;

  public static final int Widget_Leanback_PlaybackControlsActionIconsStyle = 2132018296;

  public static final int Widget_Leanback_PlaybackControlsButtonStyle = 2132018297;

  public static final int Widget_Leanback_PlaybackControlsTimeStyle = 2132018298;

  public static final int Widget_Leanback_PlaybackMediaItemDetailsStyle = 2132018299;

  public static final int Widget_Leanback_PlaybackMediaItemDurationStyle = 2132018300;

  public static final int Widget_Leanback_PlaybackMediaItemNameStyle = 2132018301;

  public static final int Widget_Leanback_PlaybackMediaItemNumberStyle = 2132018302;

  public static final int Widget_Leanback_PlaybackMediaItemNumberViewFlipperStyle = 2132018303;

  public static final int Widget_Leanback_PlaybackMediaItemRowStyle = 2132018304;

  public static final int Widget_Leanback_PlaybackMediaItemSeparatorStyle = 2132018305;

  public static final int Widget_Leanback_PlaybackMediaListHeaderStyle = 2132018306;

  public static final int Widget_Leanback_PlaybackMediaListHeaderTitleStyle = 2132018307;

  public static final int Widget_Leanback_PlaybackRow = 2132018308;

  public static final int Widget_Leanback_Row = 2132018309;

  public static final int Widget_Leanback_Row_Header = 2132018310;

  public static final int Widget_Leanback_Row_Header_Description = 2132018311;

  public static final int Widget_Leanback_Row_HeaderDock = 2132018312;

  public static final int Widget_Leanback_Row_HorizontalGridView = 2132018313;

  public static final int Widget_Leanback_Row_HoverCardDescription = 2132018314;

  public static final int Widget_Leanback_Row_HoverCardTitle = 2132018315;

  public static final int Widget_Leanback_Rows = 2132018316;

  public static final int Widget_Leanback_Rows_VerticalGridView = 2132018317;

  public static final int Widget_Leanback_SearchOrbViewStyle = 2132018318;

  public static final int Widget_Leanback_Title = 2132018319;

  public static final int Widget_Leanback_Title_Icon = 2132018320;

  public static final int Widget_Leanback_Title_Text = 2132018321;

  public static final int Widget_Leanback_TitleView = 2132018322;

  public static final int Widget_LeanbackBase = 2132018323;

  static {
    // Runs once, when the class is initialized. Reading this field or
    // Widget_Leanback_ImageCardView from another class triggers that initialization; reading any
    // inline constant does not, because its value is already copied into the reader. Each blank
    // final must be assigned exactly once on this path: removing either line leaves a final field
    // unassigned, and Java rejects the class. The two assignments do not read each other, so their
    // order does not matter.
    TextAppearance_Leanback_SearchTextEdit = 2132017774;
    // Changing any inline value elsewhere in this class requires recompiling every class that
    // reads it, because those classes hold copies. Changing this value or the one above takes
    // effect without that, since readers fetch them from here.
    Widget_Leanback_ImageCardView = 2132018275;
  }
}
