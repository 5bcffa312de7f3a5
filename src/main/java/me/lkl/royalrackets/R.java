package me.lkl.royalrackets;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int black_coffee = 0x7f050022;
        public static int black_pips = 0x7f050023;
        public static int black_rubber = 0x7f050024;
        public static int blue_jeans = 0x7f050025;
        public static int blue_rubber = 0x7f050026;
        public static int dark_grey = 0x7f050033;
        public static int forest_green = 0x7f050062;
        public static int ghost_white = 0x7f050063;
        public static int gold = 0x7f050064;
        public static int green_rubber = 0x7f050065;
        public static int grey_white = 0x7f050066;
        public static int leaderboard_bronze = 0x7f050069;
        public static int leaderboard_gold = 0x7f05006a;
        public static int leaderboard_silver = 0x7f05006b;
        public static int orange = 0x7f0502de;
        public static int purple = 0x7f0502e8;
        public static int purple_rubber = 0x7f0502e9;
        public static int red_pips = 0x7f0502ea;
        public static int red_rubber = 0x7f0502eb;
        public static int ruby_red = 0x7f0502ee;
        public static int ruby_red_dark = 0x7f0502ef;
        public static int silver = 0x7f0502fd;
        public static int terra_cotta = 0x7f050304;
        public static int transparent = 0x7f050307;
        public static int white = 0x7f050308;
        public static int wood_koto = 0x7f050309;
        public static int yellow = 0x7f05030a;

        private color() {
        }
    }

    public static final class dimen {
        public static int one_dp = 0x7f0602ff;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int baseline_check_24 = 0x7f070079;
        public static int baseline_diamond_24 = 0x7f07007a;
        public static int baseline_emoji_people_24 = 0x7f07007b;
        public static int baseline_info_24 = 0x7f07007c;
        public static int baseline_location_on_24 = 0x7f07007d;
        public static int baseline_loop_24 = 0x7f07007e;
        public static int baseline_people_alt_24 = 0x7f07007f;
        public static int baseline_sports_gymnastics_24 = 0x7f070080;
        public static int baseline_sports_martial_arts_24 = 0x7f070081;
        public static int dotted_circle = 0x7f07008f;
        public static int empty = 0x7f070090;
        public static int gradient_circle = 0x7f070091;
        public static int ic_full_wood = 0x7f070096;
        public static int ic_full_wood_outline = 0x7f070097;
        public static int ic_handle_flared = 0x7f070098;
        public static int ic_handle_penhold = 0x7f070099;
        public static int ic_handle_straight = 0x7f07009a;
        public static int ic_launcher_background = 0x7f07009c;
        public static int ic_rubber_black = 0x7f0700a4;
        public static int ic_rubber_pips = 0x7f0700a5;
        public static int ic_unknown = 0x7f0700a7;
        public static int ic_wood = 0x7f0700a8;

        private drawable() {
        }
    }

    public static final class font {
        public static int nunito = 0x7f080000;

        private font() {
        }
    }

    public static final class id {
        public static int bottom_navigation = 0x7f090061;
        public static int buy_casino_racket_button = 0x7f090071;
        public static int collection_count = 0x7f09008b;
        public static int collection_count_menu_item = 0x7f09008c;
        public static int daily_bonus_counter = 0x7f09009f;
        public static int daily_bonus_hint = 0x7f0900a0;
        public static int daily_bonus_risk_button = 0x7f0900a1;
        public static int daily_bonus_take_button = 0x7f0900a2;
        public static int item_image = 0x7f090102;
        public static int item_name = 0x7f090103;
        public static int item_recycler = 0x7f090104;
        public static int konfetti_view = 0x7f090108;
        public static int leaderboard_item_date = 0x7f09010c;
        public static int leaderboard_item_rank = 0x7f09010d;
        public static int leaderboard_item_score = 0x7f09010e;
        public static int leaderboard_item_username = 0x7f09010f;
        public static int local_leaderboard_list = 0x7f090118;
        public static int location_check_button = 0x7f09011a;
        public static int location_take_button = 0x7f09011b;
        public static int lottery_button = 0x7f09011c;
        public static int match_racket_1 = 0x7f090125;
        public static int match_racket_2 = 0x7f090126;
        public static int nav_bar = 0x7f090160;
        public static int nav_collection = 0x7f090161;
        public static int nav_profile = 0x7f090162;
        public static int play_match_fab = 0x7f09018a;
        public static int profile_location_racket = 0x7f090191;
        public static int profile_selected_racket = 0x7f090192;
        public static int profile_usernames_blade = 0x7f090193;
        public static int profile_version = 0x7f090194;
        public static int racket_lottery = 0x7f090197;
        public static int random_button = 0x7f09019a;
        public static int rubies_counter = 0x7f0901a9;
        public static int rubies_menu_item = 0x7f0901aa;
        public static int view_pager = 0x7f090239;

        private id() {
        }
    }

    public static final class layout {
        public static int action_bar_collection_count = 0x7f0c001c;
        public static int action_bar_rubies = 0x7f0c001d;
        public static int activity_main = 0x7f0c001e;
        public static int fragment_collection = 0x7f0c0030;
        public static int fragment_profile = 0x7f0c0031;
        public static int item_view = 0x7f0c0033;
        public static int leaderboard_item = 0x7f0c0034;
        public static int match_view = 0x7f0c003a;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 0x7f0e0000;
        public static int menu_main = 0x7f0e0001;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int r_click = 0x7f110000;
        public static int r_soundtrack = 0x7f110001;
        public static int r_troll = 0x7f110002;
        public static int r_win = 0x7f110003;
        public static int searching = 0x7f110004;
        public static int sparkle = 0x7f110005;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f12001d;
        public static int buy_casino_racket = 0x7f120025;
        public static int cardinal_point_east = 0x7f120026;
        public static int cardinal_point_north = 0x7f120027;
        public static int cardinal_point_north_east = 0x7f120028;
        public static int cardinal_point_north_west = 0x7f120029;
        public static int cardinal_point_south = 0x7f12002a;
        public static int cardinal_point_south_east = 0x7f12002b;
        public static int cardinal_point_south_west = 0x7f12002c;
        public static int cardinal_point_west = 0x7f12002d;
        public static int channel_description = 0x7f12002e;
        public static int channel_name = 0x7f12002f;
        public static int check_location_button = 0x7f120033;
        public static int collectible = 0x7f120035;
        public static int collection = 0x7f120036;
        public static int common = 0x7f120037;
        public static int crash_dialog_title = 0x7f120039;
        public static int daily_bonus = 0x7f12003a;
        public static int daily_bonus_description = 0x7f12003b;
        public static int daily_bonus_hint = 0x7f12003c;
        public static int daily_bonus_risk_button = 0x7f12003d;
        public static int daily_bonus_take_button = 0x7f12003e;
        public static int daily_reward_dialog_message = 0x7f12003f;
        public static int daily_reward_dialog_title = 0x7f120040;
        public static int dialog_content_fake_code = 0x7f120041;
        public static int dialog_content_gamble_win = 0x7f120042;
        public static int dialog_content_match_disconnected = 0x7f120043;
        public static int dialog_content_match_lost = 0x7f120044;
        public static int dialog_content_match_lost_starter = 0x7f120045;
        public static int dialog_content_match_search = 0x7f120046;
        public static int dialog_error = 0x7f120047;
        public static int dialog_error_match_same_racket = 0x7f120048;
        public static int dialog_error_match_same_user = 0x7f120049;
        public static int dialog_error_rubies = 0x7f12004a;
        public static int dialog_error_username = 0x7f12004b;
        public static int dialog_label_rubies = 0x7f12004c;
        public static int dialog_label_username = 0x7f12004d;
        public static int dialog_match_select_winner = 0x7f12004e;
        public static int dialog_title_match = 0x7f12004f;
        public static int dialog_title_match_disconnected = 0x7f120050;
        public static int dialog_title_match_lost = 0x7f120051;
        public static int dialog_title_match_search = 0x7f120052;
        public static int dialog_title_match_won = 0x7f120053;
        public static int dialog_title_rubies = 0x7f120054;
        public static int dialog_title_username = 0x7f120055;
        public static int get_new_racket = 0x7f12005c;
        public static int get_new_racket_description = 0x7f12005d;
        public static int info_racket_details = 0x7f120060;
        public static int item_equip = 0x7f120061;
        public static int item_feature_info = 0x7f120062;
        public static int item_not_owned = 0x7f120063;
        public static int legendary = 0x7f120065;
        public static int local_leaderboard = 0x7f120066;
        public static int local_leaderboard_description = 0x7f120067;
        public static int location_blade = 0x7f120068;
        public static int location_blade_description = 0x7f120069;
        public static int location_checking = 0x7f12006a;
        public static int location_not_found_content = 0x7f12006b;
        public static int location_not_found_title = 0x7f12006c;
        public static int location_permission_content = 0x7f12006d;
        public static int location_wait_content = 0x7f12006e;
        public static int location_wait_title = 0x7f12006f;
        public static int notification_come_back_content = 0x7f1200d4;
        public static int notification_come_back_title = 0x7f1200d5;
        public static int notification_permission_content = 0x7f1200d6;
        public static int other_stuff = 0x7f1200d7;
        public static int other_stuff_description = 0x7f1200d8;
        public static int parasite_dialog_message = 0x7f1200d9;
        public static int parasite_dialog_title = 0x7f1200da;
        public static int parasite_ruby_loss_content = 0x7f1200db;
        public static int permission_title = 0x7f1200e1;
        public static int profile = 0x7f1200e3;
        public static int profile_usernames_blade = 0x7f1200e4;
        public static int profile_usernames_blade_description = 0x7f1200e5;
        public static int profile_version = 0x7f1200e6;
        public static int racket_already_in_inventory_content = 0x7f1200e7;
        public static int racket_already_in_inventory_title = 0x7f1200e8;
        public static int racket_ambidex_feature = 0x7f1200e9;
        public static int racket_ambidex_name = 0x7f1200ea;
        public static int racket_aquatic_feature = 0x7f1200eb;
        public static int racket_aquatic_name = 0x7f1200ec;
        public static int racket_augenblick_feature = 0x7f1200ed;
        public static int racket_augenblick_name = 0x7f1200ee;
        public static int racket_baba_wanga_feature = 0x7f1200ef;
        public static int racket_baba_wanga_name = 0x7f1200f0;
        public static int racket_baggersee_feature = 0x7f1200f1;
        public static int racket_baggersee_name = 0x7f1200f2;
        public static int racket_bullseye_feature = 0x7f1200f3;
        public static int racket_bullseye_name = 0x7f1200f4;
        public static int racket_calderano_feature = 0x7f1200f5;
        public static int racket_calderano_name = 0x7f1200f6;
        public static int racket_candle_feature = 0x7f1200f7;
        public static int racket_candle_name = 0x7f1200f8;
        public static int racket_casino_feature = 0x7f1200f9;
        public static int racket_casino_name = 0x7f1200fa;
        public static int racket_chinese_feature = 0x7f1200fb;
        public static int racket_chinese_name = 0x7f1200fc;
        public static int racket_combination_feature = 0x7f1200fd;
        public static int racket_combination_name = 0x7f1200fe;
        public static int racket_commodum_feature = 0x7f1200ff;
        public static int racket_commodum_name = 0x7f120100;
        public static int racket_discus_feature = 0x7f120101;
        public static int racket_discus_name = 0x7f120102;
        public static int racket_dominance_feature = 0x7f120103;
        public static int racket_dominance_name = 0x7f120104;
        public static int racket_doppelgaenger_feature = 0x7f120105;
        public static int racket_doppelgaenger_name = 0x7f120106;
        public static int racket_endurance_feature = 0x7f120107;
        public static int racket_endurance_name = 0x7f120108;
        public static int racket_freeze_feature = 0x7f120109;
        public static int racket_freeze_name = 0x7f12010a;
        public static int racket_glue_feature = 0x7f12010b;
        public static int racket_glue_name = 0x7f12010c;
        public static int racket_gold_digger_feature = 0x7f12010d;
        public static int racket_gold_digger_name = 0x7f12010e;
        public static int racket_golisack_feature = 0x7f12010f;
        public static int racket_golisack_name = 0x7f120110;
        public static int racket_handless_feature = 0x7f120111;
        public static int racket_handless_name = 0x7f120112;
        public static int racket_hao_shuai_feature = 0x7f120113;
        public static int racket_hao_shuai_name = 0x7f120114;
        public static int racket_haxn_feature = 0x7f120115;
        public static int racket_haxn_name = 0x7f120116;
        public static int racket_hold_my_beer_feature = 0x7f120117;
        public static int racket_hold_my_beer_name = 0x7f120118;
        public static int racket_hong_kong_feature = 0x7f120119;
        public static int racket_hong_kong_name = 0x7f12011a;
        public static int racket_hourglass_feature = 0x7f12011b;
        public static int racket_hourglass_name = 0x7f12011c;
        public static int racket_humiditas_feature = 0x7f12011d;
        public static int racket_humiditas_name = 0x7f12011e;
        public static int racket_illegal_feature = 0x7f12011f;
        public static int racket_illegal_name = 0x7f120120;
        public static int racket_iron_man_feature = 0x7f120121;
        public static int racket_iron_man_name = 0x7f120122;
        public static int racket_king_dialog_message = 0x7f120123;
        public static int racket_king_dialog_title = 0x7f120124;
        public static int racket_la_linea_feature = 0x7f120125;
        public static int racket_la_linea_name = 0x7f120126;
        public static int racket_laestig_feature = 0x7f120127;
        public static int racket_laestig_name = 0x7f120128;
        public static int racket_lobber_feature = 0x7f120129;
        public static int racket_lobber_name = 0x7f12012a;
        public static int racket_lontano_feature = 0x7f12012b;
        public static int racket_lontano_name = 0x7f12012c;
        public static int racket_lucky_luke_feature = 0x7f12012d;
        public static int racket_lucky_luke_name = 0x7f12012e;
        public static int racket_nausea_feature = 0x7f12012f;
        public static int racket_nausea_name = 0x7f120130;
        public static int racket_neutralisator_feature = 0x7f120131;
        public static int racket_neutralisator_name = 0x7f120132;
        public static int racket_nickname_feature = 0x7f120133;
        public static int racket_nickname_name = 0x7f120134;
        public static int racket_none_name = 0x7f120135;
        public static int racket_nostradamus_feature = 0x7f120136;
        public static int racket_nostradamus_name = 0x7f120137;
        public static int racket_olympic_feature = 0x7f120138;
        public static int racket_olympic_name = 0x7f120139;
        public static int racket_onesided_feature = 0x7f12013a;
        public static int racket_onesided_name = 0x7f12013b;
        public static int racket_parasite_feature = 0x7f12013c;
        public static int racket_parasite_name = 0x7f12013d;
        public static int racket_pazifist_feature = 0x7f12013e;
        public static int racket_pazifist_name = 0x7f12013f;
        public static int racket_perfektionist_feature = 0x7f120140;
        public static int racket_perfektionist_name = 0x7f120141;
        public static int racket_ping_pong_feature = 0x7f120142;
        public static int racket_ping_pong_name = 0x7f120143;
        public static int racket_pirate_feature = 0x7f120144;
        public static int racket_pirate_name = 0x7f120145;
        public static int racket_poseidon_feature = 0x7f120146;
        public static int racket_poseidon_name = 0x7f120147;
        public static int racket_pusher_feature = 0x7f120148;
        public static int racket_pusher_name = 0x7f120149;
        public static int racket_racket_king_feature = 0x7f12014a;
        public static int racket_racket_king_name = 0x7f12014b;
        public static int racket_rage_feature = 0x7f12014c;
        public static int racket_rage_name = 0x7f12014d;
        public static int racket_risiko_feature = 0x7f12014e;
        public static int racket_risiko_name = 0x7f12014f;
        public static int racket_rocket_feature = 0x7f120150;
        public static int racket_rocket_name = 0x7f120151;
        public static int racket_roulette_feature = 0x7f120152;
        public static int racket_roulette_name = 0x7f120153;
        public static int racket_schopa_feature = 0x7f120154;
        public static int racket_schopa_name = 0x7f120155;
        public static int racket_servizio_feature = 0x7f120156;
        public static int racket_servizio_name = 0x7f120157;
        public static int racket_showman_feature = 0x7f120158;
        public static int racket_showman_name = 0x7f120159;
        public static int racket_silence_feature = 0x7f12015a;
        public static int racket_silence_name = 0x7f12015b;
        public static int racket_spider_feature = 0x7f12015c;
        public static int racket_spider_name = 0x7f12015d;
        public static int racket_starter_feature = 0x7f12015e;
        public static int racket_starter_name = 0x7f12015f;
        public static int racket_swap_feature = 0x7f120160;
        public static int racket_swap_name = 0x7f120161;
        public static int racket_sweaty_feature = 0x7f120162;
        public static int racket_sweaty_name = 0x7f120163;
        public static int racket_t_rex_feature = 0x7f120164;
        public static int racket_t_rex_name = 0x7f120165;
        public static int racket_tantalos_feature = 0x7f120166;
        public static int racket_tantalos_name = 0x7f120167;
        public static int racket_technique_feature = 0x7f120168;
        public static int racket_technique_name = 0x7f120169;
        public static int racket_tennis_feature = 0x7f12016a;
        public static int racket_tennis_name = 0x7f12016b;
        public static int racket_timo_boll_feature = 0x7f12016c;
        public static int racket_timo_boll_name = 0x7f12016d;
        public static int racket_tornado_feature = 0x7f12016e;
        public static int racket_tornado_name = 0x7f12016f;
        public static int racket_trumpet_feature = 0x7f120170;
        public static int racket_trumpet_name = 0x7f120171;
        public static int racket_twiddle_feature = 0x7f120172;
        public static int racket_twiddle_name = 0x7f120173;
        public static int racket_unfair_feature = 0x7f120174;
        public static int racket_unfair_name = 0x7f120175;
        public static int racket_unilateral_feature = 0x7f120176;
        public static int racket_unilateral_name = 0x7f120177;
        public static int racket_unorthodox_feature = 0x7f120178;
        public static int racket_unorthodox_name = 0x7f120179;
        public static int racket_wolkenkratzer_feature = 0x7f12017a;
        public static int racket_wolkenkratzer_name = 0x7f12017b;
        public static int racket_wristpain_feature = 0x7f12017c;
        public static int racket_wristpain_name = 0x7f12017d;
        public static int racket_zeitbombe_feature = 0x7f12017e;
        public static int racket_zeitbombe_name = 0x7f12017f;
        public static int racket_zigzag_feature = 0x7f120180;
        public static int racket_zigzag_name = 0x7f120181;
        public static int racket_zugzwang_feature = 0x7f120182;
        public static int racket_zugzwang_name = 0x7f120183;
        public static int random_button = 0x7f120184;
        public static int rare = 0x7f120185;
        public static int scarce = 0x7f120186;
        public static int stop_server = 0x7f12019a;
        public static int take_location_button = 0x7f12019c;
        public static int toast_racket_not_found = 0x7f12019d;
        public static int win_dialog_share = 0x7f1201a0;
        public static int win_dialog_share_text = 0x7f1201a1;
        public static int win_dialog_title = 0x7f1201a2;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme_Toolbar_ActionButton = 0x7f130009;
        public static int Base_AppTheme_Toolbar_ActionButton = 0x7f13000f;
        public static int Theme_RoyalRackets = 0x7f130294;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;
        public static int file_paths = 0x7f150002;

        private xml() {
        }
    }
}
