/*
 * Holds int constants that name layout resources, one per field, for code that looks layouts up by
 * these numbers. Nothing in the class computes or changes a value, and no method reads a field.
 * Callers only read the static fields. Each field is declared static final and set from a literal,
 * so it is a compile-time constant. The Java compiler copies its value into every class that reads
 * it.
 */
package android.support.v7.appcompat;

public final class R$layout {
    /**
     * Because callers hold a copied value, editing a number here changes nothing in
     * already-compiled callers until they are compiled again. No two fields in this class share a
     * value, so any one number names exactly one layout here.
     */
    public static final int abc_action_bar_title_item = 2130968576;
    public static final int abc_action_bar_up_container = 2130968577;
    public static final int abc_action_bar_view_list_nav_layout = 2130968578;
    public static final int abc_action_menu_item_layout = 2130968579;
    public static final int abc_action_menu_layout = 2130968580;
    public static final int abc_action_mode_bar = 2130968581;
    public static final int abc_action_mode_close_item_material = 2130968582;
    public static final int abc_activity_chooser_view = 2130968583;
    public static final int abc_activity_chooser_view_list_item = 2130968584;
    public static final int abc_alert_dialog_button_bar_material = 2130968585;
    public static final int abc_alert_dialog_material = 2130968586;
    public static final int abc_alert_dialog_title_material = 2130968587;
    public static final int abc_dialog_title_material = 2130968588;
    public static final int abc_expanded_menu_layout = 2130968589;
    public static final int abc_list_menu_item_checkbox = 2130968590;
    public static final int abc_list_menu_item_icon = 2130968591;
    public static final int abc_list_menu_item_layout = 2130968592;
    public static final int abc_list_menu_item_radio = 2130968593;
    public static final int abc_popup_menu_header_item_layout = 2130968594;
    public static final int abc_popup_menu_item_layout = 2130968595;
    public static final int abc_screen_content_include = 2130968596;
    public static final int abc_screen_simple = 2130968597;
    public static final int abc_screen_simple_overlay_action_mode = 2130968598;
    public static final int abc_screen_toolbar = 2130968599;
    public static final int abc_search_dropdown_item_icons_2line = 2130968600;
    public static final int abc_search_view = 2130968601;
    public static final int abc_select_dialog_material = 2130968602;
    /**
     * Values are not contiguous. The previous field is 2130968602 and this one is 2130968657, so
     * adding 1 to a known ID does not give the next field's ID.
     */
    public static final int notification_action = 2130968657;
    public static final int notification_action_tombstone = 2130968658;
    public static final int notification_media_action = 2130968659;
    public static final int notification_media_cancel_action = 2130968660;
    public static final int notification_template_big_media = 2130968661;
    public static final int notification_template_big_media_custom = 2130968662;
    public static final int notification_template_big_media_narrow = 2130968663;
    public static final int notification_template_big_media_narrow_custom = 2130968664;
    public static final int notification_template_custom_big = 2130968665;
    public static final int notification_template_icon_group = 2130968666;
    public static final int notification_template_lines_media = 2130968667;
    public static final int notification_template_media = 2130968668;
    public static final int notification_template_media_custom = 2130968669;
    public static final int notification_template_part_chronometer = 2130968670;
    public static final int notification_template_part_time = 2130968671;
    /**
     * Another gap: 2130968671 is followed by 2130968680, and later 2130968682 by 2130968685.
     */
    public static final int select_dialog_item_material = 2130968680;
    public static final int select_dialog_multichoice_material = 2130968681;
    public static final int select_dialog_singlechoice_material = 2130968682;
    public static final int support_simple_spinner_dropdown_item = 2130968685;

    /**
     * The class has no instance fields, so an instance carries nothing; the fields are reached
     * through the class name.
     */
    public R$layout() {
    }
}
