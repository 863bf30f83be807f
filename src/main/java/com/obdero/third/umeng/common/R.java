package com.obdero.third.umeng.common;

public final class R {
    public static final class drawable {
        public static final int umeng_common_gradient_green=0x7f020002;
        public static final int umeng_common_gradient_orange=0x7f020003;
        public static final int umeng_common_gradient_red=0x7f020004;
        public static final int umeng_update_button_cancel_bg_focused=0x7f020082;
        public static final int umeng_update_button_cancel_bg_normal=0x7f020083;
        public static final int umeng_update_button_cancel_bg_selector=0x7f020084;
        public static final int umeng_update_button_cancel_bg_tap=0x7f020085;
        public static final int umeng_update_button_close_bg_selector=0x7f020086;
        public static final int umeng_update_button_ok_bg_focused=0x7f020087;
        public static final int umeng_update_button_ok_bg_normal=0x7f020088;
        public static final int umeng_update_button_ok_bg_selector=0x7f020089;
        public static final int umeng_update_button_ok_bg_tap=0x7f02008a;
        public static final int umeng_update_close_bg_normal=0x7f02008b;
        public static final int umeng_update_close_bg_tap=0x7f02008c;
        public static final int umeng_update_dialog_bg=0x7f02008d;
        public static final int umeng_update_title_bg=0x7f02008e;
        public static final int umeng_update_wifi_disable=0x7f02008f;
    }

    public static final class layout {
        public static final int umeng_common_download_notification=0x7f030000;
        public static final int umeng_update_dialog=0x7f03001e;
    }

    public static final class string {
        public static final int UMAppUpdate=0x7f050047;
        public static final int UMBreak_Network=0x7f05003f;
        public static final int UMDialog_InstallAPK=0x7f05004b;
        public static final int UMGprsCondition=0x7f050045;
        public static final int UMIgnore=0x7f050049;
        public static final int UMNewVersion=0x7f050041;
        public static final int UMNotNow=0x7f050048;
        public static final int UMTargetSize=0x7f050044;
        public static final int UMToast_IsUpdating=0x7f05004a;
        public static final int UMUpdateContent=0x7f050042;
        public static final int UMUpdateNow=0x7f050046;
        public static final int UMUpdateSize=0x7f050043;
        public static final int UMUpdateTitle=0x7f050040;
        public static final int umeng_common_action_cancel=0x7f050037;
        public static final int umeng_common_action_continue=0x7f050036;
        public static final int umeng_common_action_info_exist=0x7f050033;
        public static final int umeng_common_action_pause=0x7f050035;
        public static final int umeng_common_download_failed=0x7f05003c;
        public static final int umeng_common_download_finish=0x7f05003d;
        public static final int umeng_common_download_notification_prefix=0x7f050038;
        public static final int umeng_common_info_interrupt=0x7f050034;
        public static final int umeng_common_network_break_alert=0x7f05003b;
        public static final int umeng_common_patch_finish=0x7f05003e;
        public static final int umeng_common_start_download_notification=0x7f050039;
        public static final int umeng_common_start_patch_notification=0x7f05003a;
    }

    public static final class id {
        public static final int umeng_common_notification=0x7f090004;
        public static final int umeng_common_notification_controller=0x7f090001;
        public static final int umeng_common_progress_bar=0x7f090006;
        public static final int umeng_common_progress_text=0x7f090000;
        public static final int umeng_common_rich_notification_cancel=0x7f090003;
        public static final int umeng_common_rich_notification_continue=0x7f090002;
        public static final int umeng_common_title=0x7f090005;
        public static final int umeng_update_content=0x7f090085;
        public static final int umeng_update_id_cancel=0x7f090087;
        public static final int umeng_update_id_close=0x7f090084;
        public static final int umeng_update_id_ignore=0x7f090088;
        public static final int umeng_update_id_ok=0x7f090086;
        public static final int umeng_update_wifi_indicator=0x7f090083;
    }
}
