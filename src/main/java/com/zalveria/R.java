package com.zalveria;

public final class R {
    public static final class color {
        public static final int dialog_frame_color=0x7f040003;
        public static final int settings_button_info=0x7f040000;
        public static final int settings_label_version=0x7f040001;
        public static final int settings_text_fields=0x7f040002;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int box_lower=0x7f020002;
        public static final int box_middle=0x7f020003;
        public static final int box_triangle=0x7f020004;
        public static final int box_upper=0x7f020005;
        public static final int checkbox_off=0x7f020006;
        public static final int checkbox_on=0x7f020007;
        public static final int loading_icon=0x7f020008;
        public static final int loading_icon_1=0x7f020009;
        public static final int loading_icon_10=0x7f02000a;
        public static final int loading_icon_11=0x7f02000b;
        public static final int loading_icon_12=0x7f02000c;
        public static final int loading_icon_2=0x7f02000d;
        public static final int loading_icon_3=0x7f02000e;
        public static final int loading_icon_4=0x7f02000f;
        public static final int loading_icon_5=0x7f020010;
        public static final int loading_icon_6=0x7f020011;
        public static final int loading_icon_7=0x7f020012;
        public static final int loading_icon_8=0x7f020013;
        public static final int loading_icon_9=0x7f020014;
        public static final int login_background=0x7f020015;
        public static final int login_bg=0x7f020016;
        public static final int login_box=0x7f020017;
        public static final int login_button=0x7f020018;
        public static final int login_button_focused=0x7f020019;
        public static final int login_button_normal=0x7f02001a;
        public static final int login_button_pressed=0x7f02001b;
        public static final int login_logo=0x7f02001c;
        public static final int notification=0x7f02001d;
        public static final int push_notif_button=0x7f02001e;
        public static final int splash=0x7f02001f;
        public static final int tab_assets=0x7f020020;
        public static final int tab_assets_selected=0x7f020021;
        public static final int tab_assets_unselected=0x7f020022;
        public static final int tab_helpdesk=0x7f020023;
        public static final int tab_helpdesk_selected=0x7f020024;
        public static final int tab_helpdesk_unselected=0x7f020025;
        public static final int tab_more=0x7f020026;
        public static final int tab_more_selected=0x7f020027;
        public static final int tab_more_unselected=0x7f020028;
        public static final int tab_new=0x7f020029;
        public static final int tab_new_selected=0x7f02002a;
        public static final int tab_new_unselected=0x7f02002b;
        public static final int tab_search=0x7f02002c;
        public static final int tab_search_selected=0x7f02002d;
        public static final int tab_search_unselected=0x7f02002e;
        public static final int tab_settings=0x7f02002f;
        public static final int tab_settings_selected=0x7f020030;
        public static final int tab_settings_unselected=0x7f020031;
        public static final int tab_users=0x7f020032;
        public static final int tab_users_selected=0x7f020033;
        public static final int tab_users_unselected=0x7f020034;
        public static final int title_logo=0x7f020035;
        public static final int title_logo_save=0x7f020036;
    }
    public static final class id {
        public static final int button_panel=0x7f080009;
        public static final int gaugeProgress=0x7f080013;
        public static final int icon=0x7f08000f;
        public static final int imageView1=0x7f080002;
        public static final int imageView2=0x7f080005;
        public static final int info_button=0x7f08000b;
        public static final int left_text=0x7f080012;
        public static final int login_button=0x7f080004;
        public static final int login_screen=0x7f080001;
        public static final int message=0x7f080014;
        public static final int password_text_field=0x7f080007;
        public static final int pushRegiseterButton=0x7f080008;
        public static final int realtabcontent=0x01020000;
        public static final int screen=0x7f080011;
        public static final int send_log_button=0x7f08000a;
        public static final int splashscreen=0x7f08000e;
        public static final int tabContainer=0x7f080000;
        public static final int tablet=0x7f08000d;
        public static final int title=0x7f080010;
        public static final int title_progress_bar=0x01020001;
        public static final int url_text_field=0x7f080003;
        public static final int username_text_field=0x7f080006;
        public static final int version_label=0x7f08000c;
    }
    public static final class integer {
        public static final int logVer=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int settings=0x7f030001;
        public static final int splashscreen=0x7f030002;
        public static final int tab_indicator=0x7f030003;
        public static final int title=0x7f030004;
        public static final int waiting_screen=0x7f030005;
    }
    public static final class string {
        public static final int alert_connection_error_title=0x7f060013;
        public static final int alert_dialog_dismiss=0x7f060011;
        public static final int alert_login_error_title=0x7f060012;
        public static final int alert_login_missing_password=0x7f060017;
        public static final int alert_login_missing_url=0x7f060015;
        public static final int alert_login_missing_username=0x7f060016;
        public static final int alert_login_title=0x7f060014;
        public static final int app_name=0x7f060000;
        public static final int c2dm_err_account_missing=0x7f06002b;
        public static final int c2dm_err_authentication_failed=0x7f06002c;
        public static final int c2dm_err_invalid_sender=0x7f06002e;
        public static final int c2dm_err_phone_registration_error=0x7f06002f;
        public static final int c2dm_err_service_not_available=0x7f06002a;
        public static final int c2dm_err_title=0x7f060029;
        public static final int c2dm_err_too_many_registrations=0x7f06002d;
        public static final int c2dm_sender=0x7f060024;
        public static final int default_server_version=0x7f060032;
        public static final int demo_message=0x7f060022;
        public static final int demo_server=0x7f060023;
        public static final int error_client_must_update=0x7f06000f;
        public static final int error_connection_exception=0x7f06000c;
        public static final int error_connection_http_general=0x7f06000a;
        public static final int error_connection_http_not_found=0x7f06000b;
        public static final int error_connection_unavailable=0x7f060009;
        public static final int error_connection_web_error_code=0x7f06000e;
        public static final int error_connection_web_general=0x7f06000d;
        public static final int error_login_connection=0x7f060010;
        public static final int is_tablet=0x7f060027;
        public static final int loading_message=0x7f060001;
        public static final int new_server_version=0x7f060033;
        public static final int notification_ticker_text=0x7f060030;
        public static final int notification_title=0x7f060031;
        public static final int ok=0x7f060028;
        public static final int registration_failed=0x7f060026;
        public static final int registration_id=0x7f060025;
        public static final int settings_button_info=0x7f060020;
        public static final int settings_button_login=0x7f06001d;
        public static final int settings_button_send_log=0x7f06001f;
        public static final int settings_label_password=0x7f06001c;
        public static final int settings_label_url=0x7f06001a;
        public static final int settings_label_username=0x7f06001b;
        public static final int settings_label_version=0x7f06001e;
        public static final int settings_sending_log=0x7f060021;
        public static final int ssl_error_msg=0x7f060018;
        public static final int ssl_error_title=0x7f060019;
        public static final int tab_assets=0x7f060005;
        public static final int tab_incidents=0x7f060002;
        public static final int tab_more=0x7f060007;
        public static final int tab_new=0x7f060004;
        public static final int tab_search=0x7f060003;
        public static final int tab_settings=0x7f060006;
        public static final int tab_users=0x7f060008;
        public static final int upgrade_server_version=0x7f060034;
    }
    public static final class style {
        public static final int SplashScreen=0x7f070000;
        public static final int SplashTheme=0x7f070002;
        public static final int ZalveriaTheme=0x7f070001;
    }
}
