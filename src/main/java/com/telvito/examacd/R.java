package com.telvito.examacd;

public final class R {
    public static final class attr {
        public static final int backgroundColor = 0x7f010000;
        public static final int backgroundTransparent = 0x7f010002;
        public static final int textColor = 0x7f010001;
    }
    public static final class color {
        public static final int contents_text = 0x7f040003;
        public static final int dialog_title_blue = 0x7f040002;
        public static final int encode_view = 0x7f040004;
        public static final int help_button_view = 0x7f040005;
        public static final int help_view = 0x7f040006;
        public static final int possible_result_points = 0x7f040007;
        public static final int result_image_border = 0x7f040008;
        public static final int result_minor_text = 0x7f040009;
        public static final int result_points = 0x7f04000a;
        public static final int result_text = 0x7f04000b;
        public static final int result_view = 0x7f04000c;
        public static final int sbc_header_text = 0x7f04000d;
        public static final int sbc_header_view = 0x7f04000e;
        public static final int sbc_layout_view = 0x7f040010;
        public static final int sbc_list_item = 0x7f04000f;
        public static final int sbc_page_number_text = 0x7f040011;
        public static final int sbc_snippet_text = 0x7f040012;
        public static final int share_text = 0x7f040013;
        public static final int status_text = 0x7f040015;
        public static final int status_view = 0x7f040014;
        public static final int text_num_gray = 0x7f040001;
        public static final int transparent = 0x7f040000;
        public static final int viewfinder_frame = 0x7f040016;
        public static final int viewfinder_laser = 0x7f040017;
        public static final int viewfinder_mask = 0x7f040018;
    }
    public static final class dimen {
        public static final int dialog_bottom_margin = 0x7f050003;
        public static final int dialog_btn_close_right_margin = 0x7f050004;
        public static final int dialog_btn_close_top_margin = 0x7f050005;
        public static final int dialog_left_margin = 0x7f050000;
        public static final int dialog_right_margin = 0x7f050002;
        public static final int dialog_title_height = 0x7f050007;
        public static final int dialog_title_logo_left_margin = 0x7f050006;
        public static final int dialog_top_margin = 0x7f050001;
    }
    public static final class drawable {
        public static final int AntiqueWhite = 0x7f02001b;
        public static final int bg_btn = 0x7f020000;
        public static final int bg_content = 0x7f020001;
        public static final int bg_delwords = 0x7f020002;
        public static final int bg_delwords_nor = 0x7f020003;
        public static final int bg_delwords_sel = 0x7f020004;
        public static final int bg_title = 0x7f020005;
        public static final int checkbox = 0x7f020006;
        public static final int checkbox_empty = 0x7f020007;
        public static final int checkbox_selector = 0x7f020008;
        public static final int clear_icon_down = 0x7f020009;
        public static final int clear_icon_up = 0x7f02000a;
        public static final int close_normal = 0x7f02000b;
        public static final int close_press = 0x7f02000c;
        public static final int close_selector = 0x7f02000d;
        public static final int del_pic = 0x7f02000e;
        public static final int dialog_bg = 0x7f02000f;
        public static final int dota = 0x7f020010;
        public static final int footer = 0x7f020011;
        public static final int icon = 0x7f020012;
        public static final int icon_about = 0x7f020013;
        public static final int icon_delwords = 0x7f020014;
        public static final int icon_wx = 0x7f020015;
        public static final int image_background = 0x7f020016;
        public static final int info = 0x7f020017;
        public static final int infoicon = 0x7f020018;
        public static final int title_logo = 0x7f020019;
        public static final int welcome = 0x7f02001a;
    }
    public static final class id {
        public static final int Advert = 0x7f08001e;
        public static final int LayoutSceneInfo = 0x7f08001d;
        public static final int auto_focus = 0x7f080000;
        public static final int btnClose = 0x7f080008;
        public static final int btnPause = 0x7f08001a;
        public static final int btnPlayUrl = 0x7f080019;
        public static final int btnSend = 0x7f080009;
        public static final int btnStop = 0x7f08001b;
        public static final int button1 = 0x7f080014;
        public static final int cbFriend = 0x7f08000a;
        public static final int decode = 0x7f080001;
        public static final int decode_failed = 0x7f080002;
        public static final int decode_succeeded = 0x7f080003;
        public static final int etEdit = 0x7f080013;
        public static final int flPic = 0x7f08000f;
        public static final int ivClose = 0x7f080017;
        public static final int ivDelPic = 0x7f080011;
        public static final int ivImage = 0x7f080010;
        public static final int ivWelcome = 0x7f080020;
        public static final int layoutAuthDialog = 0x7f080015;
        public static final int linearLayout1 = 0x7f080012;
        public static final int llImage = 0x7f08000b;
        public static final int ll_text_limit_unit = 0x7f08000d;
        public static final int quit = 0x7f080004;
        public static final int restart_preview = 0x7f080005;
        public static final int return_scan_result = 0x7f080006;
        public static final int rlTitle = 0x7f080007;
        public static final int rlTotal = 0x7f08000c;
        public static final int skbProgress = 0x7f08001c;
        public static final int surfaceView1 = 0x7f080018;
        public static final int tv_text_limit = 0x7f08000e;
        public static final int webview = 0x7f08001f;
        public static final int wvAuth = 0x7f080016;
    }
    public static final class layout {
        public static final int share_mblog_view = 0x7f030000;
        public static final int test = 0x7f030001;
        public static final int twitter_auth = 0x7f030002;
        public static final int video = 0x7f030003;
        public static final int webview = 0x7f030004;
        public static final int wx_resp = 0x7f030005;
    }
    public static final class string {
        public static final int AppID = 0x7f06000d;
        public static final int Cancel = 0x7f060012;
        public static final int Ensure = 0x7f060011;
        public static final int HasSplit = 0x7f06000f;
        public static final int MsgAliPayCheckVer = 0x7f060015;
        public static final int MsgAliPayOpening = 0x7f060013;
        public static final int MsgAliPayOpeningErr = 0x7f060014;
        public static final int MsgChoiceShareMode = 0x7f06001d;
        public static final int MsgQuitDialog = 0x7f06001a;
        public static final int MsgQuitDialogTitle = 0x7f060019;
        public static final int MsgScoreGetSuc = 0x7f060010;
        public static final int MsgSinaWeiboAuthErr = 0x7f060020;
        public static final int MsgSinaWeiboAuthSuc = 0x7f06001f;
        public static final int MsgSinaWeiboSendErr = 0x7f060022;
        public static final int MsgSinaWeiboSendSuc = 0x7f060021;
        public static final int MsgTencentWeiboAuthErr = 0x7f060024;
        public static final int MsgTencentWeiboAuthSuc = 0x7f060023;
        public static final int MsgTencentWeiboSendErr = 0x7f060026;
        public static final int MsgTencentWeiboSendSuc = 0x7f060025;
        public static final int MsgTwitterAuthErr = 0x7f060028;
        public static final int MsgTwitterAuthSuc = 0x7f060027;
        public static final int MsgTwitterSendErr = 0x7f06002a;
        public static final int MsgTwitterSendSuc = 0x7f060029;
        public static final int MsgWeiboHasRecommend = 0x7f06001e;
        public static final int URLAppList = 0x7f06001b;
        public static final int URLCloudVar = 0x7f060018;
        public static final int URLPoints = 0x7f06001c;
        public static final int app_CHANEL_ID = 0x7f06000e;
        public static final int app_name = 0x7f060005;
        public static final int attention = 0x7f060000;
        public static final int cancel = 0x7f060003;
        public static final int close = 0x7f060007;
        public static final int confirm_install = 0x7f060017;
        public static final int confirm_install_hint = 0x7f060016;
        public static final int del_pic = 0x7f06000c;
        public static final int delete_all = 0x7f060001;
        public static final int hello = 0x7f060004;
        public static final int ok = 0x7f060002;
        public static final int please_login = 0x7f060009;
        public static final int send = 0x7f060006;
        public static final int send_failed = 0x7f06000b;
        public static final int send_sucess = 0x7f06000a;
        public static final int share_dialog_title = 0x7f060008;
    }
    public static final class style {
        public static final int ContentOverlay = 0x7f070000;
        public static final int MyCheckBox = 0x7f070001;
    }
    public static final class styleable {
        public static final int[] ViewfinderView = {  };
        public static final int[] net_youmi_android_AdView = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int net_youmi_android_AdView_backgroundColor = 0;
        public static final int net_youmi_android_AdView_backgroundTransparent = 2;
        public static final int net_youmi_android_AdView_textColor = 1;
    }
}
