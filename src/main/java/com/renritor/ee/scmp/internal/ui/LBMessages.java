/*
 * Supplies this plug-in's localized UI strings as public static fields that are filled once from a
 * properties bundle when the class is first loaded. Eclipse's NLS mechanism runs from the static
 * initializer. It reads the bundle named by BUNDLE_NAME and assigns each entry to the field whose
 * name equals its key. Callers such as ImportLBKeyDialog just read the fields, so the field names
 * are the whole contract between code and bundle.
 */
package com.renritor.ee.scmp.internal.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Every field stays public, static and non-final because NLS writes the values by reflection
 * during class initialization. A final or private field could not be filled. Renaming a field
 * without also renaming its key in the properties file leaves that field without its text, and NLS
 * then fills it with a missing-message placeholder instead of the intended wording.
 */
public class LBMessages extends NLS {

    /**
     * This is a base name, not a file path. NLS turns the dots into slashes, appends the
     * properties extension and also tries locale-suffixed variants. The file must therefore sit as
     * LBResources.properties in the com/renritor/ee/scmp/internal/ui folder of this bundle's class
     * path.
     */
    private static final String BUNDLE_NAME = "com.renritor.ee.scmp.internal.ui.LBResources";

    /**
     * Caption and body of the error that ImportLBKeyDialog shows, together with the IOException,
     * when a key file cannot be read.
     */
    public static String import_lb_key_error_title;
    public static String import_lb_key_error;

    /**
     * Schema compare error texts, laid out in title and message pairs: each field ending in _title
     * is a dialog caption, and the field right after it is the body. Adding a new error therefore
     * normally means adding two keys to the bundle, as the import key error above does.
     */
    public static String schema_compare_task_title;
    public static String schema_compare_task_error;
    public static String schema_compare_wrong_node_title;
    public static String schema_compare_wrong_node;
    public static String schema_compare_wrong_object_title;
    public static String schema_compare_wrong_object;
    public static String schema_compare_sql_report_error_title;
    public static String schema_compare_sql_panel_error;
    public static String schema_compare_save_error_title;
    public static String schema_compare_save_error;
    public static String schema_compare_editor_file_error_title;
    public static String schema_compare_editor_file_error;
    public static String schema_compare_renderer_error_title;
    public static String schema_compare_renderer_error;
    public static String schema_compare_xml_report_error_title;
    public static String schema_compare_xml_panel_error;
    public static String schema_compare_json_report_error_title;
    public static String schema_compare_json_panel_error;
    public static String schema_compare_report_error_title;
    public static String schema_compare_report_error;
    public static String schema_compare_report_io_error_title;
    public static String schema_compare_report_read_error;
    public static String schema_compare_no_engine_title;
    public static String schema_compare_no_engine;
    public static String schema_compare_create_engine_title;
    public static String schema_compare_create_engine_error;
    public static String schema_compare_apply_error_title;
    public static String schema_compare_migration_error;
    public static String schema_compare_query_generation_error_title;
    public static String schema_compare_query_generation_unsupported;

    /**
     * Texts for the Liquibase preference page. Each field is matched to the bundle only by its
     * exact name, so the prefix is the only grouping these keys have.
     */
    public static String preference_liquibase_description;
    public static String preference_liquibase_artifact;
    public static String preference_liquibase_version;
    public static String preference_liquibase_add_file;
    public static String preference_liquibase_add_maven;
    public static String preference_liquibase_view;
    public static String preference_liquibase_remove;
    public static String preference_liquibase_restart;
    public static String preference_liquibase_restart_title;
    public static String preference_liquibase_restart_message;
    public static String preference_liquibase_error;
    /**
     * Caption and the source and target column headers of the schema mapping dialog.
     */
    public static String wizard_dialog_schema_mapping_title;
    public static String wizard_dialog_table_column_source;
    public static String wizard_dialog_table_column_target;

    /**
     * Schema compare wizard texts. A field ending in _tip holds the tooltip for the label field
     * just before it, so the two keys should be added or removed together.
     */
    public static String wizard_schema_compare_dialog_finish_text_generate_plan;
    public static String wizard_schema_compare_dialog_finish_text_generate_changelog;
    public static String wizard_schema_compare_dialog_finish_text_reconfigure_input;
    public static String wizard_schema_compare_window_title_schema_compare;
    public static String wizard_schema_compare_window_title_liquibase_changelog;
    public static String wizard_schema_compare_input_title_specify_objects;
    public static String wizard_schema_compare_input_title_specify_input;
    public static String wizard_schema_compare_input_title_specify_input_title;
    public static String wizard_schema_compare_input_title_specify_description;
    public static String wizard_schema_compare_input_panel_title_source;
    public static String wizard_schema_compare_input_panel_title_target;
    public static String wizard_schema_compare_input_options_create_objects;
    public static String wizard_schema_compare_input_options_create_objects_tip;
    public static String wizard_schema_compare_input_options_alter_objects;
    public static String wizard_schema_compare_input_options_alter_objects_tip;
    public static String wizard_schema_compare_input_options_drop_objects;
    public static String wizard_schema_compare_input_options_drop_objects_tip;
    public static String wizard_schema_compare_input_options_case_insensitive;
    public static String wizard_schema_compare_input_options_case_insensitive_tip;
    public static String wizard_schema_compare_input_schema_mapping;
    /**
     * Group captions, a button with its tooltip and a log level label for the schema compare
     * preference settings.
     */
    public static String preference_schema_compare_control_group_generate_diff;
    public static String preference_schema_compare_control_group_misc_settings;
    public static String preference_schema_compare_diff_button_quote_objects;
    public static String preference_schema_compare_diff_button_quote_objects_tip;
    public static String preference_schema_compare_control_group_logging;
    public static String preference_schema_compare_label_combo_log_level;

    /**
     * The excluded_type_* fields give one display name for each kind of database object that the
     * wizard input can leave out of a compare. Adding an object kind needs a new field here and a
     * matching key in the bundle.
     */
    public static String preference_schema_compare_dialog_button_import_key;
    public static String wizard_schema_compare_input_object_types_tip;
    public static String wizard_schema_compare_input_object_types;
    public static String wizard_schema_compare_input_push_button_swap_sources;
    public static String wizard_schema_compare_button_preferences;
    public static String wizard_schema_compare_input_excluded_type_tables;
    public static String wizard_schema_compare_input_excluded_type_columns;
    public static String wizard_schema_compare_input_excluded_type_pk;
    public static String wizard_schema_compare_input_excluded_type_uk;
    public static String wizard_schema_compare_input_excluded_type_fk;
    public static String wizard_schema_compare_input_excluded_type_indexes;
    public static String wizard_schema_compare_input_excluded_type_views;
    public static String wizard_schema_compare_input_excluded_type_sequences;
    public static String wizard_schema_compare_input_excluded_type_triggers;
    public static String wizard_schema_compare_input_excluded_type_functions;
    public static String wizard_schema_compare_input_excluded_type_procedures;
    public static String wizard_schema_compare_input_excluded_type_packages;
    public static String wizard_schema_compare_input_excluded_type_synonyms;
    public static String wizard_schema_compare_input_excluded_type_check_constraints;
    public static String wizard_schema_compare_page_settings_title;
    public static String wizard_schema_compare_page_settings_description;
    public static String wizard_schema_compare_page_settings_group_general;
    public static String wizard_schema_compare_page_settings_checkbox_save;
    public static String wizard_schema_compare_page_settings_checkbox_save_tip;
    public static String wizard_schema_compare_page_settings_output_folder;
    public static String wizard_schema_compare_page_settings_output_folder_tip;
    public static String wizard_schema_compare_page_settings_output_file;
    public static String wizard_schema_compare_page_settings_output_file_tip;
    public static String wizard_schema_compare_page_settings_engines_label;
    public static String wizard_schema_compare_page_settings_engines_tip;
    public static String wizard_schema_compare_page_settings_group_actions;
    public static String wizard_schema_compare_page_settings_error_no_actions;
    public static String wizard_schema_compare_page_settings_link;

    /**
     * Strings read by ImportLBKeyDialog: the info label, the Load button, the messages group
     * caption, the Check and Import buttons, and the two status lines it writes into its messages
     * box, one for an expired key and one for a successful install.
     */
    public static String import_lb_key_dialog_info_label;
    public static String import_lb_key_dialog_button_load;
    public static String import_lb_key_dialog_group_messages;
    public static String import_lb_key_dialog_button_check_key_state;
    public static String import_lb_key_dialog_button_import;
    public static String import_lb_key_dialog_message_key_expired;
    public static String import_lb_key_dialog_message_key_installed;

    /**
     * Labels for the diff preview page: combo captions, select-all and select-none buttons, report
     * refresh, open in editor, migrate, and the show-log and export buttons with their tooltips.
     */
    public static String scmp_page_diff_changes_types_tree;
    public static String scmp_page_diff_changes_types_diagram;
    public static String scmp_page_diff_wizard_title_preview;
    public static String scmp_page_diff_wizard_description;
    public static String scmp_page_diff_diff_type_combo;
    public static String scmp_page_diff_left_panel_dialog_button_all;
    public static String scmp_page_diff_left_panel_dialog_button_none;
    public static String scmp_page_diff_left_panel_dialog_button_refresh_report;
    public static String scmp_page_diff_report_type_combo;
    public static String scmp_page_diff_right_panel_button_open_in_editor;
    public static String scmp_page_diff_right_panel_button_migrate;
    public static String scmp_page_diff_left_panel_dialog_button_show_log;
    public static String scmp_page_diff_left_panel_dialog_button_show_log_tip;
    public static String scmp_page_diff_left_panel_dialog_button_export;
    public static String scmp_page_diff_left_panel_dialog_button_export_tip;


    /**
     * Title plus the two confirmation message texts used for schema migration prompts.
     */
    public static String schema_migration_confirm_title;
    public static String schema_migration_confirm_message;
    public static String schema_migration_final_confirm_message;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LBMessages.class);
    }
}
