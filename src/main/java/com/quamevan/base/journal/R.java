package com.quamevan.base.journal;

public final class R {

    public static final class anim {
        public static final int fadein = 2130968576;
        public static final int fadeout = 2130968577;
        public static final int slide_in_from_bottom = 2130968582;
        public static final int slide_in_from_top = 2130968583;
        public static final int slide_out_to_bottom = 2130968584;
        public static final int slide_out_to_top = 2130968585;
        public static final int wheel = 2130968586;
    }

    public static final class attr {
        public static final int ptrAdapterViewBackground = 2130771971;
        public static final int ptrDrawable = 2130771977;
        public static final int ptrHeaderBackground = 2130771972;
        public static final int ptrHeaderSubTextColor = 2130771974;
        public static final int ptrHeaderTextColor = 2130771973;
        public static final int ptrMode = 2130771975;
        public static final int ptrShowIndicator = 2130771976;
    }

    public static final class dimen {
        public static final int indicator_corner_radius = 2131361792;
        public static final int indicator_internal_padding = 2131361793;
        public static final int indicator_right_padding = 2131361794;
        public static final int margin_button_bar = 2131361795;
        public static final int padding_large = 2131361796;
        public static final int padding_medium = 2131361797;
        public static final int padding_small = 2131361798;
    }

    public static final class drawable {
        public static final int arrow_down = 2130837508;
        public static final int arrow_up = 2130837509;
        public static final int back_paper_item_on = 2130837516;
        public static final int bg_article_cell = 2130837527;
        public static final int bg_baixar = 2130837529;
        public static final int bg_bottom_paper = 2130837531;
        public static final int bg_bottom_weather = 2130837532;
        public static final int bg_btn_entrar = 2130837540;
        public static final int bg_btn_escqueci = 2130837541;
        public static final int bg_btn_subject = 2130837542;
        public static final int bg_btn_subject_on = 2130837543;
        public static final int bg_date_paper = 2130837545;
        public static final int bg_dialog_bottom = 2130837546;
        public static final int bg_dialog_text = 2130837547;
        public static final int bg_galleries_thumb = 2130837550;
        public static final int bg_gallery_item_active = 2130837551;
        public static final int bg_gallery_item_inactive = 2130837552;
        public static final int bg_img_list_editions = 2130837554;
        public static final int bg_inicial_screen = 2130837556;
        public static final int bg_inicial_screen_jsc = 2130837557;
        public static final int bg_inicial_screen_pio = 2130837558;
        public static final int bg_line = 2130837565;
        public static final int bg_list_editions = 2130837566;
        public static final int bg_list_image = 2130837567;
        public static final int bg_list_time = 2130837568;
        public static final int bg_login_paywall = 2130837571;
        public static final int bg_news_count = 2130837575;
        public static final int bg_news_no_content = 2130837576;
        public static final int bg_page_detail = 2130837577;
        public static final int bg_paper_item_on = 2130837578;
        public static final int bg_paper_thumb = 2130837579;
        public static final int bg_paywall = 2130837580;
        public static final int bg_paywall_price = 2130837581;
        public static final int bg_paywall_price_dsm = 2130837582;
        public static final int bg_paywall_price_jsc = 2130837583;
        public static final int bg_paywall_price_pio = 2130837584;
        public static final int bg_paywall_subscribe = 2130837585;
        public static final int bg_paywall_text = 2130837586;
        public static final int bg_paywall_text_dsm = 2130837587;
        public static final int bg_paywall_text_jsc = 2130837588;
        public static final int bg_paywall_text_pio = 2130837589;
        public static final int bg_pull_dark = 2130837595;
        public static final int bg_row_galleries = 2130837597;
        public static final int bg_tab_weather_active = 2130837608;
        public static final int bg_tabs_weather = 2130837610;
        public static final int bg_title_photo = 2130837621;
        public static final int bg_top_page_tile = 2130837623;
        public static final int bg_top_paper = 2130837624;
        public static final int bg_weather = 2130837626;
        public static final int bg_weather_temp = 2130837627;
        public static final int bt_dialog_text_jsc = 2130837628;
        public static final int bt_dialog_text_pio = 2130837629;
        public static final int btn_bar_categories = 2130837637;
        public static final int btn_bar_share = 2130837638;
        public static final int btn_bar_text = 2130837639;
        public static final int btn_buy_paper = 2130837640;
        public static final int btn_buy_pdf = 2130837641;
        public static final int btn_camera_off = 2130837643;
        public static final int btn_camera_on = 2130837644;
        public static final int btn_cancelar_download = 2130837647;
        public static final int btn_classifieds = 2130837648;
        public static final int btn_delete_edition = 2130837650;
        public static final int btn_download = 2130837651;
        public static final int btn_download_classifieds = 2130837652;
        public static final int btn_editions_list = 2130837655;
        public static final int btn_elections_off = 2130837656;
        public static final int btn_elections_on = 2130837657;
        public static final int btn_forget_paywall = 2130837662;
        public static final int btn_galleries_off = 2130837663;
        public static final int btn_galleries_on = 2130837664;
        public static final int btn_help = 2130837665;
        public static final int btn_home_off = 2130837666;
        public static final int btn_home_on = 2130837667;
        public static final int btn_list_editions = 2130837671;
        public static final int btn_login_paywall = 2130837672;
        public static final int btn_login_paywall_dsm = 2130837673;
        public static final int btn_login_paywall_jsc = 2130837674;
        public static final int btn_login_paywall_pio = 2130837675;
        public static final int btn_paper_off = 2130837681;
        public static final int btn_paper_on = 2130837682;
        public static final int btn_plus_page_detail = 2130837683;
        public static final int btn_qrcode_off = 2130837685;
        public static final int btn_qrcode_on = 2130837686;
        public static final int btn_read_classifieds = 2130837687;
        public static final int btn_read_paper = 2130837688;
        public static final int btn_supplements = 2130837689;
        public static final int btn_weather_off = 2130837698;
        public static final int btn_weather_on = 2130837699;
        public static final int default_ptr_drawable = 2130837703;
        public static final int dummy_banner = 2130837705;
        public static final int dummy_gallery = 2130837706;
        public static final int dummy_img_list = 2130837707;
        public static final int dummy_page = 2130837708;
        public static final int ic_action_search = 2130837713;
        public static final int ic_arrow_list = 2130837714;
        public static final int ic_erro = 2130837715;
        public static final int ic_filter = 2130837716;
        public static final int ic_font_size = 2130837717;
        public static final int ic_launcher = 2130837718;
        public static final int ic_left_arrow = 2130837719;
        public static final int ic_login = 2130837720;
        public static final int ic_logoff = 2130837721;
        public static final int ic_more = 2130837725;
        public static final int ic_more_right = 2130837726;
        public static final int ic_pulltorefresh_arrow = 2130837727;
        public static final int ic_pulltorefresh_arrow_dark = 2130837728;
        public static final int ic_right_arrow = 2130837729;
        public static final int ic_share = 2130837733;
        public static final int img_bg_action_bar = 2130837735;
        public static final int img_bg_bottom_pdf_item = 2130837736;
        public static final int img_bg_paper = 2130837737;
        public static final int img_bg_tabs = 2130837738;
        public static final int img_bg_top_pdf_item = 2130837739;
        public static final int img_btn_config = 2130837741;
        public static final int img_dummy_impressa = 2130837742;
        public static final int img_help = 2130837743;
        public static final int img_left_arrow = 2130837744;
        public static final int img_logo = 2130837745;
        public static final int img_max_arrow = 2130837748;
        public static final int img_min_arrow = 2130837749;
        public static final int img_puller_detail = 2130837753;
        public static final int img_right_arrow = 2130837754;
        public static final int img_subjects_detail = 2130837756;
        public static final int img_top_paper_article = 2130837757;
        public static final int img_vertical_bar = 2130837759;
        public static final int img_vertical_spacer = 2130837760;
        public static final int indicator_bg_bottom = 2130837761;
        public static final int indicator_bg_top = 2130837762;
        public static final int note_blanc_quotes = 2130837768;
        public static final int seta_direita = 2130837785;
        public static final int seta_esquerda = 2130837786;
        public static final int w1 = 2130837801;
        public static final int w2 = 2130837802;
        public static final int w3 = 2130837803;
        public static final int w4 = 2130837804;
        public static final int w5 = 2130837805;
        public static final int w6 = 2130837806;
        public static final int w7 = 2130837807;
        public static final int w8 = 2130837808;
        public static final int wheel00 = 2130837809;
        public static final int wheel01 = 2130837810;
        public static final int wheel02 = 2130837811;
        public static final int wheel03 = 2130837812;
        public static final int wheel04 = 2130837813;
        public static final int wheel05 = 2130837814;
        public static final int wheel06 = 2130837815;
        public static final int wheel07 = 2130837816;
    }

    public static final class id {
        public static final int both = 2131427331;
        public static final int btn_seta_direita = 2131427351;
        public static final int btn_seta_esquerda = 2131427350;
        public static final int container_photo = 2131427343;
        public static final int container_thumb_galeria_interna = 2131427431;
        public static final int container_thumb_impressa = 2131427443;
        public static final int gridview = 2131427328;
        public static final int img_gallery_thumb_interna = 2131427432;
        public static final int img_thumb_impressa = 2131427444;
        public static final int info = 2131427345;
        public static final int overlay = 2131427352;
        public static final int photo_publish_date = 2131427349;
        public static final int photo_subtitle = 2131427348;
        public static final int photo_title = 2131427347;
        public static final int progress_page_loading = 2131427378;
        public static final int pull_to_refresh_image = 2131427462;
        public static final int pull_to_refresh_sub_text = 2131427461;
        public static final int pull_to_refresh_text = 2131427460;
        public static final int pullDownFromTop = 2131427332;
        public static final int pullUpFromBottom = 2131427333;
        public static final int thumbs_visualizador_impressa = 2131427380;
        public static final int thumbs_vizualizador_galeria = 2131427346;
        public static final int txt_category_header = 2131427329;
        public static final int txt_thumb_impressa = 2131427445;
        public static final int webview = 2131427330;
        public static final int zoom_pager = 2131427379;
        public static final int zoom_pager_galeria = 2131427344;
    }

    public static final class layout {
        public static final int activity_gallery_viewer = 2130903046;
        public static final int activity_new_gallery_viewer = 2130903047;
        public static final int activity_new_paper_viewer = 2130903048;
        public static final int activity_paper_viewer = 2130903054;
        public static final int item_gallery_internal = 2130903069;
        public static final int item_paper_internal = 2130903073;
        public static final int pull_to_refresh_header = 2130903085;
    }

    public static final class string {
        public static final int app_name = 2131034128;
        public static final int empty = 2131034158;
        public static final int galeria_detalhe_erro = 2131034163;
        public static final int galeria_publicacao = 2131034164;
        public static final int galeria_sem_fotos = 2131034165;
        public static final int pull_to_refresh_from_bottom_release_label = 2131034172;
        public static final int pull_to_refresh_pull_label = 2131034173;
        public static final int pull_to_refresh_refreshing_label = 2131034174;
        public static final int pull_to_refresh_release_label = 2131034175;
        public static final int title_elections = 2131034182;
        public static final int title_gallery = 2131034183;
        public static final int title_news = 2131034184;
        public static final int title_paper = 2131034185;
        public static final int title_weather = 2131034187;
        public static final int url_channel = 2131034208;
        public static final int url_detalhe_galeria = 2131034209;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131034170;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131034171;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }

    public static final class styleable {
        public static final int[] PullToRefresh;
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;

        static {
            int[] attrs = new int[7];
            attrs[6] = R.attr.ptrDrawable;
            attrs[0] = R.attr.ptrAdapterViewBackground;
            attrs[1] = R.attr.ptrHeaderBackground;
            attrs[3] = R.attr.ptrHeaderSubTextColor;
            attrs[2] = R.attr.ptrHeaderTextColor;
            attrs[4] = R.attr.ptrMode;
            attrs[5] = R.attr.ptrShowIndicator;
            PullToRefresh = attrs;
        }
    }
}
