package com.tz.iotseal;

public final class R {

    private R() {
    }

    public static final class anim {

        private anim() {
        }

        public static final int empty = 2130771996;
    }

    public static final class color {

        private color() {
        }

        public static final int black = 2131099681;

        public static final int blue = 2131099682;

        public static final int gray = 2131099755;

        public static final int green = 2131099756;

        public static final int khaki = 2131099759;

        public static final int light_brown = 2131099760;

        public static final int ochre = 2131100229;

        public static final int purple_200 = 2131100256;

        public static final int purple_500 = 2131100257;

        public static final int purple_700 = 2131100258;

        public static final int red = 2131100603;

        public static final int switch_btn_colors = 2131100615;

        public static final int teal_200 = 2131100622;

        public static final int teal_700 = 2131100623;

        public static final int white = 2131100632;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int back = 2131230808;

        public static final int backw = 2131230809;

        public static final int btn_check_selector = 2131230810;

        public static final int btn_checkbox_shape = 2131230813;

        public static final int btn_nopress_shape = 2131230816;

        public static final int btn_press_selector = 2131230817;

        public static final int btn_press_shape = 2131230818;

        public static final int btn_red_shape = 2131230823;

        public static final int cfmap = 2131230824;

        public static final int checkbtnok = 2131230825;

        public static final int close1 = 2131230826;

        public static final int edittext_selector = 2131230851;

        public static final int edittext_selector1 = 2131230852;

        public static final int edittext_selector2 = 2131230853;

        public static final int ic_launcher_background = 2131230858;

        public static final int ic_launcher_foreground = 2131230859;

        public static final int img = 2131230867;

        public static final int img5 = 2131230868;

        public static final int index = 2131230869;

        public static final int linear_shape = 2131230871;

        public static final int linear_shape4 = 2131230872;

        public static final int lock = 2131230873;

        public static final int login = 2131230874;

        public static final int logo = 2131230875;

        public static final int nfc = 2131230905;

        public static final int open = 2131230918;

        public static final int right = 2131230926;

        public static final int sfmap = 2131230927;

        public static final int shape_blue_focus = 2131230928;

        public static final int shape_edit_focus = 2131230929;

        public static final int shape_edit_focus1 = 2131230930;

        public static final int shape_edit_focus2 = 2131230931;

        public static final int shape_edit_normal = 2131230932;

        public static final int shape_edit_normal1 = 2131230933;

        public static final int shape_edit_normal2 = 2131230934;

        public static final int state_shape1 = 2131230935;

        public static final int state_shape2 = 2131230936;

        public static final int state_shape3 = 2131230937;

        public static final int warn = 2131230943;

        public static final int ycmap = 2131230944;
    }

    public static final class id {

        private id() {
        }

        public static final int abnormal_cause = 2131296270;

        public static final int abnormal_photo1 = 2131296271;

        public static final int abnormal_photo2 = 2131296272;

        public static final int againpassword = 2131296332;

        public static final int appusername = 2131296342;

        public static final int back = 2131296350;

        public static final int back1 = 2131296351;

        public static final int begintime = 2131296356;

        public static final int bigimg = 2131296358;

        public static final int biglin = 2131296359;

        public static final int btn = 2131296366;

        public static final int calendarView = 2131296369;

        public static final int cf = 2131296378;

        public static final int cfaddress = 2131296379;

        public static final int cflin = 2131296380;

        public static final int cftime = 2131296381;

        public static final int cfuser = 2131296382;

        public static final int checkbox = 2131296386;

        public static final int checkbox1 = 2131296387;

        public static final int checkbox2 = 2131296388;

        public static final int checkbox3 = 2131296389;

        public static final int checkbox4 = 2131296390;

        public static final int close = 2131296403;

        public static final int cpxlhcx = 2131296418;

        public static final int date = 2131296424;

        public static final int date1 = 2131296425;

        public static final int dateimg = 2131296427;

        public static final int detail = 2131296442;

        public static final int dialog = 2131296443;

        public static final int endtime = 2131296469;

        public static final int err_seal_photo1 = 2131296472;

        public static final int err_seal_photo2 = 2131296473;

        public static final int escalation_address = 2131296474;

        public static final int escalation_time = 2131296475;

        public static final int escalation_user = 2131296476;

        public static final int estimate_time_difference = 2131296477;

        public static final int eye = 2131296481;

        public static final int fw = 2131296500;

        public static final int fwimg = 2131296501;

        public static final int line1 = 2131296548;

        public static final int line2 = 2131296549;

        public static final int line3 = 2131296550;

        public static final int line4 = 2131296551;

        public static final int line5 = 2131296552;

        public static final int line6 = 2131296553;

        public static final int line7 = 2131296554;

        public static final int line8 = 2131296555;

        public static final int line9 = 2131296556;

        public static final int linedate = 2131296558;

        public static final int list = 2131296559;

        public static final int listview = 2131296562;

        public static final int login = 2131296563;

        public static final int map = 2131296564;

        public static final int name = 2131296621;

        public static final int name1 = 2131296622;

        public static final int newpassword = 2131296633;

        public static final int next = 2131296634;

        public static final int nfc = 2131296635;

        public static final int number = 2131296644;

        public static final int off_seal_address = 2131296646;

        public static final int off_seal_photo = 2131296647;

        public static final int off_seal_photo1 = 2131296648;

        public static final int off_seal_photo2 = 2131296649;

        public static final int off_seal_time = 2131296650;

        public static final int off_seal_user = 2131296651;

        public static final int ok = 2131296652;

        public static final int ok1 = 2131296653;

        public static final int on_seal_address = 2131296656;

        public static final int on_seal_photo = 2131296657;

        public static final int on_seal_photo1 = 2131296658;

        public static final int on_seal_photo2 = 2131296659;

        public static final int on_seal_time = 2131296660;

        public static final int on_seal_user = 2131296661;

        public static final int one = 2131296662;

        public static final int operator = 2131296663;

        public static final int othererr = 2131296664;

        public static final int outlogin = 2131296666;

        public static final int password = 2131296675;

        public static final int planning_time = 2131296700;

        public static final int position = 2131296701;

        public static final int product_drawing = 2131296704;

        public static final int product_number = 2131296705;

        public static final int product_specs = 2131296706;

        public static final int production_date = 2131296707;

        public static final int productionid = 2131296708;

        public static final int progress = 2131296709;

        public static final int progressBar = 2131296710;

        public static final int query_account = 2131296713;

        public static final int query_address = 2131296714;

        public static final int query_method = 2131296715;

        public static final int query_time = 2131296716;

        public static final int reddot = 2131296721;

        public static final int scan = 2131296736;

        public static final int search = 2131296743;

        public static final int set = 2131296757;

        public static final int setmode = 2131296758;

        public static final int sf = 2131296759;

        public static final int sfaddress = 2131296760;

        public static final int sflin = 2131296761;

        public static final int sftime = 2131296762;

        public static final int sfuser = 2131296763;

        public static final int sn = 2131296774;

        public static final int stateimg = 2131296796;

        public static final int swipeRefreshLayout = 2131296804;

        public static final int time = 2131296840;

        public static final int toast_layout_root = 2131296844;

        public static final int transparent_view = 2131296856;

        public static final int transport_carrier = 2131296857;

        public static final int transport_time_difference = 2131296858;

        public static final int transportation_information = 2131296859;

        public static final int transportation_time = 2131296860;

        public static final int tv = 2131296862;

        public static final int two = 2131296864;

        public static final int update = 2131296869;

        public static final int updatebtn = 2131296870;

        public static final int updatepwd = 2131296871;

        public static final int username = 2131296873;

        public static final int view1 = 2131296875;

        public static final int yc = 2131296893;

        public static final int ysstate = 2131296894;

        public static final int ysxx = 2131296895;

        public static final int yzxicx = 2131296896;
    }

    public static final class layout {

        private layout() {
        }

        public static final int activity_abnormal = 2131492892;

        public static final int activity_details = 2131492893;

        public static final int activity_main = 2131492894;

        public static final int activity_main_nfc = 2131492895;

        public static final int activity_map = 2131492896;

        public static final int activity_seal = 2131492897;

        public static final int activity_seal_abnormal = 2131492898;

        public static final int dialog_loading = 2131492917;

        public static final int list_view = 2131492919;

        public static final int login = 2131492920;

        public static final int password = 2131492973;

        public static final int progress = 2131492982;

        public static final int seal_list = 2131492983;

        public static final int set = 2131492987;

        public static final int toast = 2131493004;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static final int back = 2131623936;

        public static final int cfbtn = 2131623937;

        public static final int cftime = 2131623938;

        public static final int close = 2131623939;

        public static final int close1 = 2131623940;

        public static final int cpwg = 2131623941;

        public static final int cxfs = 2131623942;

        public static final int date = 2131623943;

        public static final int dateimg = 2131623944;

        public static final int errdesc = 2131623945;

        public static final int errpng = 2131623946;

        public static final int eye1 = 2131623947;

        public static final int eye2 = 2131623948;

        public static final int fwbtn = 2131623949;

        public static final int ic_launcher = 2131623950;

        public static final int ic_launcher_round = 2131623951;

        public static final int imgbg = 2131623952;

        public static final int imgbg1 = 2131623953;

        public static final int list = 2131623954;

        public static final int loginbg = 2131623955;

        public static final int mainbg = 2131623956;

        public static final int map = 2131623957;

        public static final int next = 2131623958;

        public static final int open = 2131623959;

        public static final int phone = 2131623960;

        public static final int pwd = 2131623961;

        public static final int scpc = 2131623962;

        public static final int sealbg = 2131623963;

        public static final int sealnum = 2131623964;

        public static final int search = 2131623965;

        public static final int search1 = 2131623966;

        public static final int set = 2131623967;

        public static final int setback = 2131623968;

        public static final int sfbtn = 2131623969;

        public static final int sftime = 2131623970;

        public static final int sn = 2131623971;

        public static final int statebg = 2131623972;

        public static final int username = 2131623973;

        public static final int ycbtn = 2131623974;
    }

    public static final class string {

        private string() {
        }

        public static final int Not_planning_time = 2131820544;

        public static final int Reviewer = 2131820545;

        public static final int abnormal = 2131820573;

        public static final int abnormal_cause = 2131820574;

        public static final int abnormal_photo = 2131820575;

        public static final int abnormal_supervision = 2131820576;

        public static final int abnormalproducts = 2131820577;

        public static final int accountwarn = 2131820578;

        public static final int again_password = 2131820579;

        public static final int again_password_hint = 2131820580;

        public static final int app_name = 2131820582;

        public static final int app_password = 2131820584;

        public static final int app_username = 2131820586;

        public static final int appearance = 2131820588;

        public static final int begintime = 2131820589;

        public static final int change_password = 2131820616;

        public static final int checkmode = 2131820620;

        public static final int close = 2131820623;

        public static final int currentversion = 2131820648;

        public static final int detail = 2131820650;

        public static final int details = 2131820651;

        public static final int detectupdates = 2131820652;

        public static final int end_supervision = 2131820653;

        public static final int endtime = 2131820654;

        public static final int errdesc = 2131820655;

        public static final int errdesc1 = 2131820656;

        public static final int errdesc2 = 2131820657;

        public static final int errdesc3 = 2131820658;

        public static final int escalation = 2131820660;

        public static final int escalation_address = 2131820661;

        public static final int escalation_time = 2131820662;

        public static final int escalation_user = 2131820663;

        public static final int fail = 2131820667;

        public static final int fw_desc = 2131820668;

        public static final int hint_password = 2131820670;

        public static final int hint_username = 2131820671;

        public static final int image1empty = 2131820680;

        public static final int image2empty = 2131820681;

        public static final int input_error = 2131820682;

        public static final int loggingout = 2131820684;

        public static final int login = 2131820685;

        public static final int login_hello = 2131820686;

        public static final int login_out = 2131820687;

        public static final int login_text = 2131820688;

        public static final int login_text1 = 2131820689;

        public static final int mapsbtn = 2131820715;

        public static final int new_password = 2131820804;

        public static final int new_password_hint = 2131820805;

        public static final int next = 2131820806;

        public static final int nfc = 2131820807;

        public static final int nfc_erro = 2131820808;

        public static final int nfc_erro2 = 2131820809;

        public static final int nfc_text = 2131820810;

        public static final int no_product = 2131820811;

        public static final int nodate = 2131820812;

        public static final int normal = 2131820813;

        public static final int notmatch = 2131820814;

        public static final int number = 2131820815;

        public static final int off_seal = 2131820816;

        public static final int off_seal_address = 2131820817;

        public static final int off_seal_photo = 2131820818;

        public static final int off_seal_time = 2131820819;

        public static final int off_seal_user = 2131820820;

        public static final int ok = 2131820821;

        public static final int ok1 = 2131820822;

        public static final int on_seal = 2131820823;

        public static final int on_seal_address = 2131820824;

        public static final int on_seal_photo = 2131820825;

        public static final int on_seal_time = 2131820826;

        public static final int on_seal_user = 2131820827;

        public static final int on_site_photos = 2131820828;

        public static final int open = 2131820829;

        public static final int operational_information = 2131820830;

        public static final int operator = 2131820831;

        public static final int other = 2131820832;

        public static final int other_hint = 2131820833;

        public static final int password_text = 2131820834;

        public static final int passwordwarn = 2131820836;

        public static final int pictures = 2131820841;

        public static final int planning_time = 2131820850;

        public static final int position = 2131820851;

        public static final int product_damage = 2131820893;

        public static final int product_drawing = 2131820894;

        public static final int product_loss = 2131820895;

        public static final int product_number = 2131820896;

        public static final int productcode = 2131820897;

        public static final int production_batch = 2131820898;

        public static final int production_date = 2131820899;

        public static final int productnotsealed = 2131820900;

        public static final int productoffseal = 2131820901;

        public static final int productseal = 2131820902;

        public static final int productspecs = 2131820903;

        public static final int query = 2131820904;

        public static final int query1 = 2131820905;

        public static final int query_SN_hint = 2131820906;

        public static final int query_account = 2131820907;

        public static final int query_address = 2131820908;

        public static final int query_information = 2131820909;

        public static final int query_method = 2131820910;

        public static final int query_time = 2131820911;

        public static final int record = 2131820912;

        public static final int remember_password = 2131820913;

        public static final int scan = 2131820926;

        public static final int scan_query = 2131820927;

        public static final int security = 2131820929;

        public static final int security_data = 2131820930;

        public static final int securitycode = 2131820931;

        public static final int set_time_difference = 2131820932;

        public static final int set_up = 2131820933;

        public static final int setmode = 2131820934;

        public static final int shipping_information_empty = 2131820935;

        public static final int start_supervision = 2131820936;

        public static final int success = 2131820938;

        public static final int time = 2131820939;

        public static final int time_difference = 2131820940;

        public static final int time_fail = 2131820941;

        public static final int timeout = 2131820942;

        public static final int timeout2 = 2131820943;

        public static final int transportation_information = 2131820944;

        public static final int transportation_information1 = 2131820945;

        public static final int transportation_information_hint = 2131820946;

        public static final int transportation_time = 2131820947;

        public static final int under_supervision = 2131820948;

        public static final int unidentified = 2131820949;

        public static final int updateapk = 2131820950;

        public static final int warning = 2131820951;

        public static final int wifi_fail = 2131820953;
    }

    public static final class style {

        private style() {
        }

        public static final int MyCheckBox = 2131886377;

        public static final int Theme_Iotseal = 2131886589;

        public static final int styleCheckBox = 2131887108;
    }

    public static final class xml {

        private xml() {
        }

        public static final int backup_rules = 2132017152;

        public static final int data_extraction_rules = 2132017153;

        public static final int file_paths = 2132017154;

        public static final int network_security_config = 2132017155;

        public static final int nfc_tech_filter = 2132017156;
    }
}
