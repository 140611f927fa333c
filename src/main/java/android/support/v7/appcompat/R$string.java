/*
 * Holds int constants that name string resources, one per field, for code that looks text up by
 * these numbers. As with the layout constants, each is a static final literal, so the compiler
 * copies its value into each reader. Callers only read these fields, and no method here uses them.
 */
package android.support.v7.appcompat;

public final class R$string {
    public static final int abc_action_bar_home_description = 2131361792;
    public static final int abc_action_bar_home_description_format = 2131361793;
    public static final int abc_action_bar_home_subtitle_description_format = 2131361794;
    public static final int abc_action_bar_up_description = 2131361795;
    public static final int abc_action_menu_overflow_description = 2131361796;
    public static final int abc_action_mode_done = 2131361797;
    public static final int abc_activity_chooser_view_see_all = 2131361798;
    public static final int abc_activitychooserview_choose_application = 2131361799;
    public static final int abc_capital_off = 2131361800;
    public static final int abc_capital_on = 2131361801;
    /**
     * This block of values (2131363408 to 2131363419) lies far above its neighbours. Fields are
     * ordered by name, not by value, so sorting or range checks on these IDs cannot rely on
     * declaration order.
     */
    public static final int abc_font_family_body_1_material = 2131363408;
    public static final int abc_font_family_body_2_material = 2131363409;
    public static final int abc_font_family_button_material = 2131363410;
    public static final int abc_font_family_caption_material = 2131363411;
    public static final int abc_font_family_display_1_material = 2131363412;
    public static final int abc_font_family_display_2_material = 2131363413;
    public static final int abc_font_family_display_3_material = 2131363414;
    public static final int abc_font_family_display_4_material = 2131363415;
    public static final int abc_font_family_headline_material = 2131363416;
    public static final int abc_font_family_menu_material = 2131363417;
    public static final int abc_font_family_subhead_material = 2131363418;
    public static final int abc_font_family_title_material = 2131363419;
    /**
     * The numbering returns to the lower run here: 2131361801 for abc_capital_on is followed by
     * 2131361802.
     */
    public static final int abc_search_hint = 2131361802;
    public static final int abc_searchview_description_clear = 2131361803;
    public static final int abc_searchview_description_query = 2131361804;
    public static final int abc_searchview_description_search = 2131361805;
    public static final int abc_searchview_description_submit = 2131361806;
    public static final int abc_searchview_description_voice = 2131361807;
    public static final int abc_shareactionprovider_share_with = 2131361808;
    public static final int abc_shareactionprovider_share_with_application = 2131361809;
    public static final int abc_toolbar_collapse_description = 2131361810;
    /**
     * The value jumps from 2131361810 to 2131361893, so these IDs also have gaps.
     */
    public static final int search_menu_title = 2131361893;
    public static final int status_bar_notification_info_overflow = 2131361894;

    /**
     * There are no instance fields, so creating an instance gives nothing beyond the static
     * constants.
     */
    public R$string() {
    }
}
