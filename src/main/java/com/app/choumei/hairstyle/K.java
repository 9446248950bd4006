/*
 * Holds only string constants, grouped in the nested classes request, bean and data, with local
 * left empty; K declares no methods and no mutable state. Each constant maps a Java name to a
 * literal key, and the literal is the name with its last suffix removed, so isreg_i holds "isreg".
 * Nested classes reuse key sets by extending a shared base class, because static fields are
 * inherited and can be read through the subclass name. No call order applies: every value is fixed
 * when the class is compiled.
 */
package com.app.choumei.hairstyle;

/**
 * 封装网络交互的 key 请求字段
 * 封装网络交互的 key 数据字段
 * 包含数据类实体结构
 */
public final class K {

    public static final class local {
    }

    /**对应api接口入参字段**/
    public static final class request {
        /**
         * Left non-final because getticket extends it. K.request.getticket.ordersn_s resolves to
         * the field declared here, so getticket's keys are exactly password, ordersn and user_id,
         * and an edit here changes both classes.
         */
        public static class confirm_pay {
            public static final String password_s = "password";
            public static final String ordersn_s = "ordersn";
            public static final String user_id_s = "user_id";
        }

        public static final class getauthcode {
            public static final String isreg_i = "isreg";
            public static final String mobilephone_s = "mobilephone";
            public static final String user_id_s = "user_id";
        }

        /**
         * Repeats isreg, mobilephone and user_id from getauthcode and adds authcode, but the two
         * classes are unrelated types, so an edit to one class's literals does not carry over to
         * the other.
         */
        public static final class checkauthcode {
            public static final String isreg_i = "isreg";
            public static final String mobilephone_s = "mobilephone";
            public static final String authcode_s = "authcode";
            public static final String user_id_s = "user_id";
        }

        /**
         * Declares no user_id_s. Its eight keys overlap setcommon on hair_type, nickname, sex and
         * codeno, and add devicetype, mobilephone, authcode and password.
         */
        public static final class setregcommon {
            public static final String hair_type_i = "hair_type";
            public static final String devicetype_i = "devicetype";
            public static final String mobilephone_s = "mobilephone";
            public static final String sex_i = "sex";
            public static final String authcode_s = "authcode";
            public static final String nickname_s = "nickname";
            public static final String password_s = "password";
            public static final String codeno_s = "codeno";
        }

        public static final class mytopic {
            public static final String page_i = "page";
            public static final String user_id_s = "user_id";
        }

        /**
         * The addrlati and addrlong pair appears here and again in getLists, special, detail,
         * subList, banner and eventIndex, each time as a separate pair of constants holding the
         * same two literals.
         */
        public static final class collect_sl_list {
            public static final String page_i = "page";
            public static final String addrlati_s = "addrlati";
            public static final String num_i = "num";
            public static final String addrlong_s = "addrlong";
            public static final String user_id_s = "user_id";
        }

        public static final class collect_list {
            public static final String page_i = "page";
            public static final String user_id_s = "user_id";
        }

        public static final class feedback {
            public static final String contact_s = "contact";
            public static final String content_s = "content";
            public static final String user_id_s = "user_id";
        }

        public static final class getInfo {
            public static final String user_id_s = "user_id";
        }

        public static final class setcommon {
            public static final String hair_type_i = "hair_type";
            public static final String nickname_s = "nickname";
            public static final String sex_i = "sex";
            public static final String codeno_s = "codeno";
            public static final String user_id_s = "user_id";
        }

        public static final class changepwd {
            public static final String authcode_s = "authcode";
            public static final String mobilephone_s = "mobilephone";
            public static final String oldpassword_s = "oldpassword";
            public static final String password_s = "password";
            public static final String user_id_s = "user_id";
        }

        /**
         * Unlike changepwd, it has no user_id_s and no oldpassword_s, and it adds devicetype_i.
         * Both classes share the literals authcode, mobilephone and password.
         */
        public static final class setpwd {
            public static final String authcode_s = "authcode";
            public static final String devicetype_i = "devicetype";
            public static final String mobilephone_s = "mobilephone";
            public static final String password_s = "password";
        }

        /**
         * Holds no password or mobilephone key. Its five keys are devicetype, uid, type, img and
         * nickname.
         */
        public static final class loginByother {

            public static final String devicetype_i = "devicetype";
            public static final String uid_s = "uid";
            public static final String type_s = "type";
            public static final String img_s = "img";
            public static final String nickname_s = "nickname";
        }

        /**
         * Declares nothing of its own, so K.request.submit_order.num_i resolves to the inherited
         * submit_order_info.num_i and yields "num". Both names reach the same four constants.
         */
        public static final class submit_order extends submit_order_info {
        }

        /**
         * Non-final because submit_order extends it. A class with the same simple name also sits
         * under bean with different keys (mobilephone and item). The two are unrelated, so a
         * reference has to be qualified with request or bean to pick one.
         */
        public static class submit_order_info {
            public static final String itemid_s = "itemid";
            public static final String salon_norms_id_s = "salon_norms_id";
            public static final String num_i = "num";
            public static final String user_id_s = "user_id";
        }

        public static final class confirm_order {
            public static final String orderid_s = "orderid";
            public static final String user_id_s = "user_id";
        }

        public static final class commentitem {
            public static final String user_id_s = "user_id";
            public static final String order_ticket_id_s = "order_ticket_id";
        }

        public static final class collect {
            public static final String itemid_s = "itemid";
            public static final String type_s = "type";
            public static final String user_id_s = "user_id";
        }

        public static final class messagenum {
            public static final String devicetype_i = "devicetype";
            public static final String user_id_s = "user_id";
        }

        public static final class getcoupon {
            public static final String user_id_s = "user_id";
        }

        /**
         * An empty subclass: K.request.group.since_time_s reaches the field in grouprefresh, so
         * group and grouprefresh share the keys user_id, since_time and recommend.
         */
        public static final class group extends grouprefresh {
        }

        public static class grouprefresh {
            public static final String user_id_s = "user_id";
            public static final String since_time_s = "since_time";
            public static final String recommend_i = "recommend";
        }

        /**
         * Its keys are page, num, itemid and salonid, and it declares no user_id_s.
         */
        public static final class commentlist {
            public static final String page_i = "page";
            public static final String num_i = "num";
            public static final String itemid_s = "itemid";
            public static final String salonid_s = "salonid";
        }

        public static final class costrecord {
            public static final String iscomment_i = "iscomment";
            public static final String user_id_s = "user_id";
            public static final String page_i = "page";
        }

        public static final class getGradeMoney {
            public static final String user_id_s = "user_id";
        }

        public static final class itemList {
            public static final String user_id_s = "user_id";
            public static final String salonid_s = "salonid";
        }

        /**
         * Shares order_ticket_id and user_id with ticketRefund and adds retype and rereason. None
         * of the three refund classes extends another.
         */
        public static final class ticketRefundDo {
            public static final String order_ticket_id_s = "order_ticket_id";
            public static final String retype_i = "retype";
            public static final String rereason_s = "rereason";
            public static final String user_id_s = "user_id";
        }

        public static final class itemcostcord {
            public static final String user_id_s = "user_id";
            public static final String orderid_s = "orderid";
        }

        public static final class ticketRefund {
            public static final String order_ticket_id_s = "order_ticket_id";
            public static final String user_id_s = "user_id";
        }

        public static final class getMyorder {
            public static final String page_i = "page";
            public static final String type_i = "type";
            public static final String user_id_s = "user_id";
            public static final String num_i = "num";
        }

        /**
         * Holds the literal orderid under the name orderid_i, while confirm_order and itemcostcord
         * hold it as orderid_s. The string is identical either way, so only the Java name differs.
         */
        public static final class orderdetail {
            public static final String type_i = "type";
            public static final String orderid_i = "orderid";
            public static final String user_id_s = "user_id";
        }

        public static final class collect_sl {
            public static final String salonid_s = "salonid";
            public static final String type_s = "type";
            public static final String user_id_s = "user_id";
        }

        /**
         * getSorttype and getArea declare the same two keys, keywords and user_id, as separate
         * classes.
         */
        public static final class getSorttype {
            public static final String keywords_s = "keywords";
            public static final String user_id_s = "user_id";
        }

        public static final class getArea {
            public static final String keywords_s = "keywords";
            public static final String user_id_s = "user_id";
        }

        public static final class order_last {
            public static final String user_id_s = "user_id";
        }

        /**
         * Declares sortid_i, while bean.sortItem holds the same literal as sortid_s. Its tid_s
         * matches the key that bean.areaItem and bean.areaDataItem also hold as tid_s.
         */
        public static final class getLists {
            public static final String page_i = "page";
            public static final String num_i = "num";
            public static final String addrlati_s = "addrlati";
            public static final String addrlong_s = "addrlong";
            public static final String keywords_s = "keywords";
            public static final String sortid_i = "sortid";
            public static final String tid_s = "tid";
            public static final String user_id_s = "user_id";
        }

        public static final class modifycostpwd {
            public static final String newpassword_s = "newpassword";
            public static final String oldpassword_s = "oldpassword";
            public static final String user_id_s = "user_id";
        }

        /**
         * Parallels banner: both take page, num, addrlati and addrlong with no user_id_s. This
         * class adds eventspecialid, and banner adds eventbannerid instead.
         */
        public static final class special {
            public static final String page_i = "page";
            public static final String eventspecialid_s = "eventspecialid";
            public static final String addrlati_s = "addrlati";
            public static final String num_i = "num";
            public static final String addrlong_s = "addrlong";
        }

        public static final class detail {
            public static final String post_id_s = "post_id";
            public static final String itemid_s = "itemid";
            public static final String addrlati_s = "addrlati";
            public static final String addrlong_s = "addrlong";
            public static final String user_id_s = "user_id";
        }

        public static final class ticketFlow {
            public static final String status_s = "status";
            public static final String num_i = "num";
            public static final String page_i = "page";
            public static final String user_id_s = "user_id";
        }

        /**
         * Sends orderno together with user_id, whereas order_pay declares only user_id.
         */
        public static final class order_pay_do {
            public static final String orderno_s = "orderno";
            public static final String user_id_s = "user_id";
        }

        public static final class bindnewphone {
            public static final String authcode_s = "authcode";
            public static final String mobilephone_s = "mobilephone";
            public static final String user_id_s = "user_id";
            public static final String oldauthcode_s = "oldauthcode";
        }

        /**
         * mobileSdk and app each hold only ordersn. request.app shares its simple name with
         * bean.app, which instead holds data and a nested data class.
         */
        public static final class mobileSdk {
            public static final String ordersn_s = "ordersn";
        }

        public static final class index {
            public static final String page_i = "page";
            public static final String user_id_s = "user_id";
            public static final String type_i = "type";
        }

        /**
         * Declares seven keys, including password_s alongside the profile keys area, birthday,
         * nickname, hair_type and sex.
         */
        public static final class modifyinfo {
            public static final String area_s = "area";
            public static final String birthday_s = "birthday";
            public static final String password_s = "password";
            public static final String nickname_s = "nickname";
            public static final String hair_type_i = "hair_type";
            public static final String sex_i = "sex";
            public static final String user_id_s = "user_id";
        }

        public static final class eventIndex {
            public static final String page_i = "page";
            public static final String addrlati_s = "addrlati";
            public static final String num_i = "num";
            public static final String addrlong_s = "addrlong";
            public static final String tid_s = "tid";
        }

        public static final class login {
            public static final String devicetype_i = "devicetype";
            public static final String mobilephone_s = "mobilephone";
            public static final String password_s = "password";
        }

        public static final class app {
            public static final String ordersn_s = "ordersn";
        }

        public static final class bindphone {
            public static final String authcode_s = "authcode";
            public static final String mobilephone_s = "mobilephone";
            public static final String user_id_s = "user_id";
        }

        public static final class confirmcostpwd {
            public static final String oldpassword_s = "oldpassword";
            public static final String user_id_s = "user_id";
        }

        public static final class searchindex {
            public static final String page_i = "page";
            public static final String keyword_s = "keyword";
            public static final String user_id_s = "user_id";
        }

        public static final class setcostpwd {
            public static final String authcode_s = "authcode";
            public static final String password_s = "password";
            public static final String user_id_s = "user_id";
        }

        /**
         * Has no body, so its three keys come from confirm_pay through inheritance.
         */
        public static final class getticket extends confirm_pay {
        }

        public static final class usecoupon {
            public static final String codeno_s = "codeno";
            public static final String user_id_s = "user_id";
        }

        public static final class order_pay {
            public static final String user_id_s = "user_id";
        }

        public static final class subList {
            public static final String salonid_s = "salonid";
            public static final String addrlati_s = "addrlati";
            public static final String addrlong_s = "addrlong";
            public static final String user_id_s = "user_id";
        }

        public static final class ticketInfo {
            public static final String order_ticket_id_s = "order_ticket_id";
            public static final String user_id_s = "user_id";
        }

        /**
         * Uses the key ticket_id, not the order_ticket_id used by ticketRefund and ticketRefundDo.
         * These are distinct strings and cannot stand in for each other. bean.refundData also
         * holds ticket_id_s with the same literal.
         */
        public static final class ticketRefundNotDo {
            public static final String ticket_id_s = "ticket_id";
            public static final String user_id_s = "user_id";
        }

        public static final class banner {
            public static final String page_i = "page";
            public static final String num_i = "num";
            public static final String addrlati_s = "addrlati";
            public static final String addrlong_s = "addrlong";
            public static final String eventbannerid_s = "eventbannerid";

        }

        /**
         * typeid_i holds "typeid", the same literal that bean.allItemData declares as typeid_s.
         */
        public static final class salonIndex {
            public static final String page_i = "page";
            public static final String salonid_s = "salonid";
            public static final String typeid_i = "typeid";
            public static final String user_id_s = "user_id";
        }

        public static final class salonDetail {
            public static final String salonid_s = "salonid";
            public static final String user_id_s = "user_id";
        }

        public static final class workList {
            public static final String salonid_s = "salonid";
            public static final String user_id_s = "user_id";
        }

    }

    /**携带json对象的实体结构**/
    public static final class bean {

        public static class appData {
            public static final String appkey_s = "appkey";
            public static final String partenerkey_s = "partenerkey";
            public static final String partnerid_s = "partnerid";
            public static final String package_s = "package";

        }

        /**
         * bean.app.data inherits the four keys of appData: appkey, partenerkey, partnerid and
         * package.
         */
        public static final class app {
            public static final String data_jo = "data";

            public static final class data extends appData {

            }
        }

        /**商户模型**/
        public static class merchantarr {
            public static final String img_jo = "img";

            public static final class img extends salonImg {
            }
        }


        /**
         * Its nested current, priceItem, item, salon and pricecate classes extend detailCurrent,
         * detailPriceItem, detailItem, detailSalon and detailPricecateItem. The key pricelist_jo
         * has no nested class of the same name.
         */
        public static final class detail {
            public static final String hasrule_i = "hasrule";
            public static final String current_jo = "current";
            public static final String pricelist_jo = "pricelist";
            public static final String item_jo = "item";
            public static final String salon_jo = "salon";
            public static final String sub_c_i = "sub_c";
            public static final String pricecate_ja = "pricecate";

            public static final class current extends detailCurrent {
            }

            public static final class priceItem extends detailPriceItem {

            }

            /**item**/
            public static final class item extends detailItem {

            }

            /**salon**/
            public static final class salon extends detailSalon {
            }

            /**pricecate**/
            public static final class pricecate extends detailPricecateItem {
            }

        }

        /**
         * Through inheritance, detail.current exposes five keys: salon_norms_id, price and
         * price_dis from detailPriceItem, plus salon_item_format_id and format_name declared here.
         */
        public static class detailCurrent extends detailPriceItem{
            public static final String salon_item_format_id_s = "salon_item_format_id";
            public static final String format_name_s = "format_name";

        }

        /**
         * Non-final because both detailCurrent and detail.priceItem extend it. An edit here
         * changes the keys of both.
         */
        public static class detailPriceItem {
            public static final String salon_norms_id_s = "salon_norms_id";

            public static final String price_s = "price";

            public static final String price_dis_s = "price_dis";

        }

        /**
         * At this level it uses the plural keys salon_item_formats_id and formats_name. Its nested
         * detail class, through pricecateDetailItem, uses the singular salon_item_format_id and
         * format_name. The literals differ by one letter, so the wrong constant names a different
         * key. Inside this class, the simple name detail means the nested class, not
         * K.bean.detail.
         */
        public static class detailPricecateItem {
            public static final String salon_item_formats_id_s = "salon_item_formats_id";
            public static final String formats_name_s = "formats_name";
            public static final String detail_ja = "detail";

            public static final class detail extends pricecateDetailItem {
            }
        }

        /**
         * Holds both the plural and the singular pair in one flat class. pricecate_data declares
         * the same four literals separately, and neither class inherits from the other.
         * orderProduct.item and orderItem.pricecate extend this one.
         */
        public static class pricecateItem {
            public static final String salon_item_formats_id_s = "salon_item_formats_id";
            public static final String formats_name_s = "formats_name";
            public static final String salon_item_format_id_s = "salon_item_format_id";
            public static final String format_name_s = "format_name";
        }

        public static class pricecateDetailItem {
            public static final String salon_item_format_id_s = "salon_item_format_id";
            public static final String format_name_s = "format_name";
        }

        /**
         * Declares addrlong and addrlati with the _d suffix, whereas salonItem declares the same
         * two literals with _s. The value is the same string in both.
         */
        public static class detailSalon {
            public static final String salonid_s = "salonid";
            public static final String addrlong_d = "addrlong";
            public static final String ischain_i = "ischain";
            public static final String addrlati_d = "addrlati";
            public static final String dist_s = "dist";
            public static final String salonname_s = "salonname";
            public static final String addr_s = "addr";
            public static final String tel_s = "tel";
        }

        /**
         * Holds thirteen keys. imgsrc_ja here has no nested class beside it, unlike
         * commentitemData, whose imgsrc class lists six image keys.
         */
        public static class detailItem {
            public static final String salonid_s = "salonid";
            public static final String itemname_s = "itemname";
            public static final String logo_s = "logo";
            public static final String price_s = "price";

            public static final String price_dis_s = "price_dis";

            public static final String detailurl_s = "detailurl";
            public static final String desc_s = "desc";
            public static final String salenum_i = "salenum";
            public static final String hashair_i = "hashair";
            public static final String itemid_s = "itemid";
            public static final String imgsrc_ja = "imgsrc";
            public static final String is_collect_i = "is_collect";
            public static final String share_url_s = "share_url";

        }

        /**
         * getInfo, login, loginByother, setpwd, changepwd and setcommon each nest an empty
         * userObject subclass of user next to user_jo = "user". All six therefore expose the same
         * fifteen keys, and a key added to user appears in all of them.
         */
        public static final class getInfo {
            public static final String user_jo = "user";

            public static final class userObject extends user {
            }
        }

        /**
         * hasPwd_i is the field here whose Java name and value differ in case: it holds "haspwd"
         * in lower case, and string keys compare case-sensitively. money_i here holds the same
         * literal that userinfoData declares as money_s.
         */
        public static class user {
            public static final String uatoken_s = "uatoken";
            public static final String user_id_s = "user_id";
            public static final String username_s = "username";
            public static final String nickname_s = "nickname";
            public static final String img_s = "img";
            public static final String sex_i = "sex";
            public static final String birthday_s = "birthday";
            public static final String area_s = "area";
            public static final String grade_s = "grade";
            public static final String money_i = "money";
            public static final String mobilephone_s = "mobilephone";
            public static final String hair_type_i = "hair_type";
            public static final String hasPwd_i = "haspwd";
            public static final String growth_i = "growth";
            public static final String hascostpwd_i = "hascostpwd";
        }

        /**
         * Adds errcode and msg alongside the user key. Its userObject carries the fifteen keys
         * inherited from user.
         */
        public static final class login {
            public static final String errcode_i = "errcode";
            public static final String msg_s = "msg";
            public static final String user_jo = "user";

            public static final class userObject extends user {
            }

        }

        /**
         * Adds need_i beside user_jo. Its userObject inherits the same fifteen keys as login's.
         */
        public static final class loginByother {
            public static final String need_i = "need";
            public static final String user_jo = "user";

            public static final class userObject extends user {
            }
        }

        public static final class getauthcode {
            public static final String authcode_s = "authcode";
        }

        public static final class setpwd {
            public static final String user_jo = "user";

            public static final class userObject extends user {
            }
        }

        public static final class changepwd {
            public static final String user_jo = "user";

            public static final class userObject extends user {
            }
        }

        public static final class setcommon {
            public static final String user_jo = "user";

            public static final class userObject extends user {
            }
        }

        /**
         * A three-key shape of img, nickname and growth. Only commentlistdata.user extends it, and
         * it is unrelated to the fifteen-key user class.
         */
        public static class userdata {
            public static final String img_s = "img";
            public static final String nickname_s = "nickname";
            public static final String growth_i = "growth";
        }

        /**
         * Its item class extends salonIndexItem and adds salonid_s, which salonIndexItem does not
         * declare, so collect_list.item has seven keys: itemid, salenum, price, price_dis, logo,
         * itemname and salonid.
         */
        public static final class collect_list {
            public static final String data_ja = "data";

            public static final class item extends salonIndexItem {
                public static final String salonid_s = "salonid";

            }
        }

        /**
         * The list sits under the key salons. Its salon class extends salonItem, like
         * getLists.salon and subList.salon, so all three share the fourteen salonItem keys.
         */
        public static final class collect_sl_list {
            public static final String salons_ja = "salons";

            public static final class salon extends salonItem {
            }
        }

        /**
         * Non-final because confirm_order.item extends it. Its nested item class takes the four
         * pricecate keys from pricecateItem.
         */
        public static class orderProduct {
            public static final String itemname_s = "itemname";

            public static final String price_dis_s = "price_dis";

            public static final String priceall_s = "priceall";

            public static final String extra_s = "extra";
            public static final String itemid_s = "itemid";
            public static final String pricecate_ja = "pricecate";
            public static final String num_i = "num";

            public static final class item extends pricecateItem {
            }
        }

        public static class orderSalon {
            public static final String salonname_s = "salonname";
        }

        /**
         * Extended by confirm_order.user and order_pay.userinfo, so both hold issetpwd,
         * mobilephone and money.
         */
        public static class userinfoData {
            public static final String issetpwd_i = "issetpwd";
            public static final String mobilephone_s = "mobilephone";
            public static final String money_s = "money";
        }

        /**
         * Its nested class user extends userinfoData. Inside confirm_order, the simple name user
         * means this three-key class and not K.bean.user, so code written here that needs the
         * fifteen-key shape must qualify it. priceall_d holds the same literal that order_pay
         * declares as priceall_i.
         */
        public static final class confirm_order {
            public static final String item_jo = "item";
            public static final String salon_jo = "salon";
            public static final String user_jo = "user";
            public static final String paymoney_s = "paymoney";
            public static final String savemoney_s = "savemoney";
            public static final String priceall_d = "priceall";
            public static final String isenough_i = "isenough";
            public static final String ordersn_s = "ordersn";

            public static final class item extends orderProduct {
            }

            public static final class salon extends orderSalon {
            }

            public static final class user extends userinfoData {
            }
        }

        /**
         * Eleven keys, plus a message class that takes tips, desc and title from messageData.
         */
        public static class tickInfoData {
            public static final String salonname_s = "salonname";
            public static final String route_s = "route";
            public static final String logo_s = "logo";
            public static final String itemid_s = "itemid";
            public static final String itemname_s = "itemname";
            public static final String ticketno_s = "ticketno";
            public static final String order_ticket_id_s = "order_ticket_id";
            public static final String add_time_s = "add_time";
            public static final String price_dis_d = "price_dis";
            public static final String status_i = "status";
            public static final String message_ja = "message";

            public static final class message extends messageData {
            }
        }

        public static class messageData {
            public static final String tips_s = "tips";
            public static final String desc_s = "desc";
            public static final String title_s = "title";
        }

        public static final class ticketInfo {
            public static final String data_jo = "data";

            public static final class data extends tickInfoData {
            }
        }

        /**
         * count_jo pairs with count, which extends countData (nouse, refund). data_ja pairs with
         * data, which extends ticketData.
         */
        public static final class ticketFlow {
            public static final String count_jo = "count";
            public static final String data_ja = "data";

            public static final class count extends countData {
            }

            public static final class data extends ticketData {
            }
        }

        public static class countData {
            public static final String nouse_i = "nouse";
            public static final String refund_i = "refund";
        }

        /**
         * Its six keys also appear in tickInfoData but are declared separately rather than
         * inherited, so edits to one class do not carry to the other.
         */
        public static class ticketData {
            public static final String add_time_s = "add_time";
            public static final String itemname_s = "itemname";
            public static final String logo_s = "logo";
            public static final String order_ticket_id_s = "order_ticket_id";
            public static final String salonname_s = "salonname";
            public static final String status_i = "status";
        }

        public static final class commentitem {
            public static final String data_jo = "data";

            public static final class data extends commentitemData {
            }
        }

        /**
         * Nine keys. Its imgsrc class extends imgsrcdata, and bean.commentitem.data inherits all
         * of these keys.
         */
        public static class commentitemData {
            public static final String salonid_s = "salonid";
            public static final String salonname_s = "salonname";
            public static final String imgsrc_ja = "imgsrc";
            public static final String itemid_s = "itemid";
            public static final String itemname_s = "itemname";
            public static final String stars_s = "stars";
            public static final String content_s = "content";
            public static final String reply_s = "reply";
            public static final String add_time_s = "add_time";

            public static final class imgsrc extends imgsrcdata {
            }

        }

        /**
         * Holds the same six literals as salonImg but is declared independently.
         * commentitemData.imgsrc and commentlistdata.imgsrc extend this class, while
         * merchantarr.img and workData.img extend salonImg, so a change to one base does not reach
         * the other's users.
         */
        public static class imgsrcdata {
            public static final String img_s = "img";
            public static final String thumbimg_s = "thumbimg";
            public static final String width_i = "width";
            public static final String height_i = "height";
            public static final String thumbheight_i = "thumbheight";
            public static final String thumbwidth_i = "thumbwidth";
        }

        /**
         * Holds count_i as a plain key beside the data list, whose entries inherit
         * commentlistdata.
         */
        public static final class commentlist {
            public static final String data_ja = "data";
            public static final String count_i = "count";

            public static final class data extends commentlistdata {
            }
        }

        /**
         * The nested user and imgsrc classes sit between the fields, and order has no effect on
         * static constants. user here extends userdata and so has only img, nickname and growth.
         */
        public static class commentlistdata {
            public static final String stars_s = "stars";
            public static final String content_s = "content";
            public static final String reply_s = "reply";
            public static final String add_time_s = "add_time";
            public static final String itemname_s = "itemname";

            public static final class user extends userdata {
            }

            public static final class imgsrc extends imgsrcdata {
            }

            public static final String user_id_s = "user_id";
            public static final String user_jo = "user";
            public static final String imgsrc_ja = "imgsrc";
        }

        /**
         * notcount and count sit beside the data list, whose class extends dataItem with thirteen
         * keys.
         */
        public static final class costrecord {
            public static final String data_ja = "data";
            public static final String notcount_i = "notcount";
            public static final String count_i = "count";

            public static final class data extends dataItem {
            }

        }

        public static class dataItem  {
            public static final String use_time_s = "use_time";
            public static final String logo_s = "logo";
            public static final String ticketno_s = "ticketno";
            public static final String ispacket_i = "ispacket";
            public static final String hasrule_i = "hasrule";
            public static final String pricecate_ja = "pricecate";
            public static final String packeturl_s = "packeturl";
            public static final String hairtype_i = "hairtype";
            public static final String itemname_s = "itemname";
            public static final String order_ticket_id_s = "order_ticket_id";
            public static final String salonname_s = "salonname";
            public static final String price_dis_d = "price_dis";
            public static final String ordersn_s = "ordersn";


        }

        public static final class getMyorder {
            public static final String data_ja = "data";

            public static final class data extends orderData {
            }
        }

        /**
         * Extended by getMyorder.data, so the eight keys here are what that nested class exposes.
         */
        public static class orderData {
            public static final String logo_s = "logo";
            public static final String num_i = "num";
            public static final String orderid_s = "orderid";
            public static final String itemname_s = "itemname";
            public static final String priceall_d = "priceall";
            public static final String salonname_s = "salonname";
            public static final String salonid_s = "salonid";
            public static final String ordersn_s = "ordersn";
        }

        public static final class orderdetail {
            public static final String data_jo = "data";

            public static final class data extends orderdetailData {
            }
        }

        /**
         * Sixteen keys, plus two nested classes: ticket takes status and ticketno from
         * ticket_data, and pricecate takes the plural and singular format keys from
         * pricecate_data. price_d holds "price", which detailItem declares as price_s.
         */
        public static class orderdetailData {
            public static final String ordersn_s = "ordersn";
            public static final String hairtype_i = "hairtype";
            public static final String hasrule_i = "hasrule";
            public static final String pricecate_ja = "pricecate";
            public static final String itemname_s = "itemname";
            public static final String price_d = "price";
            public static final String num_i = "num";
            public static final String price_dis_d = "price_dis";
            public static final String salonname_s = "salonname";
            public static final String ticket_ja = "ticket";
            public static final String logo_s = "logo";
            public static final String salonid_s = "salonid";
            public static final String priceall_d = "priceall";
            public static final String mobilephone_s = "mobilephone";
            public static final String salenum_i = "salenum";
            public static final String add_time_s = "add_time";

            public static final class ticket extends ticket_data {
            }

            public static final class pricecate extends pricecate_data {
            }
        }

        /**
         * Duplicates pricecateItem's four literals without inheriting from it, so
         * orderdetailData.pricecate and orderProduct.item stay separate types.
         */
        public static class pricecate_data {
            public static final String salon_item_formats_id_s = "salon_item_formats_id";
            public static final String formats_name_s = "formats_name";
            public static final String salon_item_format_id_s = "salon_item_format_id";
            public static final String format_name_s = "format_name";
        }

        public static class ticket_data {
            public static final String status_i = "status";
            public static final String ticketno_s = "ticketno";
        }

        public static final class itemList {
            public static final String data_ja = "data";

            public static final class data extends itemData {
            }
        }

        /**
         * Three keys: itemname, price_dis and price. itemList.data extends this class.
         */
        public static class itemData  {
            public static final String itemname_s = "itemname";
            public static final String price_dis_s = "price_dis";
            public static final String price_s = "price";

        }

        public static final class allItemtype {
            public static final String data_ja = "data";

            public static final class data extends allItemData {
            }
        }

        /**
         * typeid_s holds the literal that request.salonIndex declares as typeid_i.
         */
        public static class allItemData {
            public static final String typeid_s = "typeid";
            public static final String typename_s = "typename";
        }

        /**
         * special.data, eventIndex.data and banner.data all extend eventIndexItem, so the three
         * carry the same ten keys. special.eventspecial, however, is its own class holding only
         * img, unlike eventIndex.eventspecial, which inherits five keys from eventspecialItem.
         */
        public static final class special {
            public static final String data_ja = "data";
            public static final String eventspecial_jo = "eventspecial";

            public static final class data extends eventIndexItem {
            }

            public static final class eventspecial {
                public static final String img_s = "img";
            }
        }

        /**
         * eventspecial_ja holds "eventspecial", the literal that special declares as
         * eventspecial_jo. Only the suffix differs.
         */
        public static final class eventIndex {
            public static final String eventspecial_ja = "eventspecial";
            public static final String eventbanner_ja = "eventbanner";
            public static final String data_ja = "data";

            public static final class data extends eventIndexItem {

            }

            public static final class eventspecial extends eventspecialItem {
            }

            public static final class eventbanner extends eventbannerItem {
            }
        }

        /**
         * addrlati_d and addrlong_d hold the same literals that salonItem declares with the _s
         * suffix.
         */
        public static class eventIndexItem {
            public static final String salonid_s = "salonid";
            public static final String salonname_s = "salonname";
            public static final String logo_s = "logo";
            public static final String commentnum_i = "commentnum";
            public static final String discount_f = "discount";
            public static final String dist_s = "dist";
            public static final String stars_s = "stars";
            public static final String areaname_s = "areaname";
            public static final String addrlati_d = "addrlati";
            public static final String addrlong_d = "addrlong";
        }

        /**
         * Six keys. It uses img and sharecontent, where eventspecialItem has thumb and no share
         * key. Both classes have etype, name and url.
         */
        public static class eventbannerItem {
            public static final String etype_i = "etype";
            public static final String img_s = "img";
            public static final String sharecontent_s = "sharecontent";
            public static final String name_s = "name";
            public static final String url_s = "url";
            public static final String eventbannerid_s = "eventbannerid";
        }

        public static class eventspecialItem {
            public static final String etype_i = "etype";
            public static final String thumb_s = "thumb";
            public static final String name_s = "name";
            public static final String url_s = "url";
            public static final String eventspecialid_s = "eventspecialid";
        }

        public static final class getLists {
            public static final String salons_ja = "salons";

            public static final class salon extends salonItem {
            }
        }

        /**
         * Fourteen keys, inherited by getLists.salon, collect_sl_list.salon and subList.salon.
         */
        public static class salonItem {
            public static final String salonid_s = "salonid";
            public static final String salonname_s = "salonname";
            public static final String addr_s = "addr";
            public static final String dist_s = "dist";
            public static final String district_s = "district";
            public static final String zone_i = "zone";
            public static final String descr_s = "descr";
            public static final String logo_s = "logo";
            public static final String addrlong_s = "addrlong";
            public static final String areaname_s = "areaname";
            public static final String commentnum_i = "commentnum";
            public static final String stars_s = "stars";
            public static final String addrlati_s = "addrlati";
            public static final String discount_f = "discount";

        }

        /**
         * sort_ja pairs with the nested sort class. sortid_s holds the literal that
         * request.getLists declares as sortid_i.
         */
        public static final class getSorttype {
            public static final String sort_ja = "sort";

            public static final class sort extends sortItem {
            }
        }

        public static class sortItem {
            public static final String sortid_s = "sortid";
            public static final String sortname_s = "sortname";
        }

        public static final class getArea {
            public static final String data_ja = "data";

            public static final class data extends areaItem {

            }
        }

        /**
         * Holds tid, tname and num. areaDataItem declares only tid and tname, separately, and
         * getareaHome.item extends that smaller class.
         */
        public static class areaItem  {
            public static final String tid_s = "tid";
            public static final String tname_s = "tname";
            public static final String num_i = "num";
        }

        /**
         * ordersn and point sit beside a data list whose class takes goodname, order_ticket_id and
         * ticketno from ticketItem.
         */
        public static final class getticket {
            public static final String data_ja = "data";
            public static final String ordersn_s = "ordersn";
            public static final String point_i = "point";

            public static final class data extends ticketItem {
            }
        }

        public static class ticketItem {
            public static final String goodname_s = "goodname";
            public static final String order_ticket_id_s = "order_ticket_id";
            public static final String ticketno_s = "ticketno";
        }

        /**
         * A single key, post_id, which request.detail also declares as post_id_s.
         */
        public static final class index {
            public static final String post_id_s = "post_id";
        }

        /**
         * Its nested class is named item while its key constant is data_ja, so the class name does
         * not match the key here.
         */
        public static final class getareaHome {
            public static final String data_ja = "data";

            public static final class item extends areaDataItem {
            }
        }

        public static class areaDataItem {
            public static final String tname_s = "tname";
            public static final String tid_s = "tid";
        }

        public static final class order_last {
            public static final String data_jo = "data";

            public static final class data extends orderLastData {
            }
        }

        public static class orderLastData {
            public static final String salonname_s = "salonname";
            public static final String priceall_s = "priceall";
            public static final String username_s = "username";
            public static final String userimg_s = "userimg";
            public static final String mobile_s = "mobile";
        }

        /**
         * Seven flat keys with no nested classes. msg_s also appears in login and usecoupon as
         * separate constants.
         */
        public static final class getcoupon {
            public static final String msg_s = "msg";
            public static final String sharetitle_s = "sharetitle";
            public static final String money_from_s = "money_from";
            public static final String money_to_s = "money_to";
            public static final String sharecontent_s = "sharecontent";
            public static final String shareurl_s = "shareurl";
            public static final String codeno_s = "codeno";
        }

        public static final class usecoupon {
            public static final String money_d = "money";
            public static final String msg_s = "msg";
        }

        /**
         * Distinct from request.submit_order_info. Its item class extends orderItem, so
         * K.bean.submit_order_info.item.pricecate.format_name_s resolves through
         * orderItem.pricecate to pricecateItem and yields "format_name".
         */
        public static final class submit_order_info{
            public static final String mobilephone_s = "mobilephone";
            public static final String item_jo = "item";

            public static final class item extends orderItem {
            }
        }

        /**
         * Nine keys, including price_red, which no other class declares. Its pricecate class
         * inherits pricecateItem's four keys.
         */
        public static class orderItem {
            public static final String price_red_s = "price_red";
            public static final String price_s = "price";
            public static final String pricecate_ja = "pricecate";
            public static final String price_dis_s = "price_dis";
            public static final String itemid_s = "itemid";
            public static final String priceall_s = "priceall";
            public static final String num_i = "num";
            public static final String itemname_s = "itemname";
            public static final String salonid_s = "salonid";

            public static final class pricecate extends pricecateItem {
            }
        }

        /**
         * paymoney_i holds the literal that confirm_order declares as paymoney_s. Its nested
         * classes take salonname and discount from salonData, the three userinfoData keys, and the
         * four product keys for each entry under items.
         */
        public static final class order_pay {
            public static final String salon_jo = "salon";
            public static final String userinfo_jo = "userinfo";
            public static final String isenough_i = "isenough";
            public static final String items_ja = "items";
            public static final String priceall_i = "priceall";
            public static final String paymoney_i = "paymoney";
            public static final String orderid_s = "orderid";
            public static final String orderno_s = "orderno";
            public static final String priceall_ori_i = "priceall_ori";

            public static final class salon extends salonData {
            }

            public static final class userinfo extends userinfoData {
            }

            public static final class items extends product {
            }
        }

        public static class salonData {
            public static final String salonname_s = "salonname";
            public static final String discount_f = "discount";
        }

        public static class product  {
            public static final String itemname_s = "itemname";
            public static final String num_i = "num";
            public static final String price_s = "price";
            public static final String priceall_s = "priceall";
        }

        /**
         * Two keys, ordersn and orderid, with no nested classes.
         */
        public static final class submit_order {
            public static final String ordersn_s = "ordersn";
            public static final String orderid_s = "orderid";
        }

        /**
         * Six flat keys: nickname, ticketnum, growth, notcommentnum, img and money.
         */
        public static final class getGradeMoney {
            public static final String nickname_s = "nickname";
            public static final String ticketnum_i = "ticketnum";
            public static final String growth_i = "growth";
            public static final String notcommentnum_i = "notcommentnum";
            public static final String img_s = "img";
            public static final String money_i = "money";
        }

        public static final class ticketRefund {
            public static final String data_ja = "data";

            public static final class data extends refundData {
            }
        }

        /**
         * Four keys. ticket_id_s matches the key request.ticketRefundNotDo sends.
         */
        public static class refundData {
            public static final String price_dis_d = "price_dis";
            public static final String ticketno_s = "ticketno";
            public static final String ticket_id_s = "ticket_id";
            public static final String ordersn_s = "ordersn";
        }

        public static class itemcostcord {
            public static final String data_jo = "data";

            public static final class data extends dataDetail {
            }
        }

        /**
         * Twelve keys, with the nested items class declared between them. items takes num,
         * priceall and itemname from itemsData.
         */
        public static class dataDetail  {
            public static final String salonid_s = "salonid";
            public static final String use_time_s = "use_time";
            public static final String ftype_i = "ftype";
            public static final String extramoney_d = "extramoney";
            public static final String otype_s = "otype";
            public static final String salonname_s = "salonname";
            public static final String priceall_d = "priceall";
            public static final String items_ja = "items";

            public static final class items extends itemsData {
            }

            public static final String status_s = "status";
            public static final String ordersn_s = "ordersn";
            public static final String num_i = "num";
            public static final String costmoney_d = "costmoney";
        }

        public static class itemsData {
            public static final String num_i = "num";
            public static final String priceall_d = "priceall";
            public static final String itemname_s = "itemname";
        }

        /**
         * Uses data_ja for its list where getLists and collect_sl_list use salons_ja, yet its
         * salon class extends the same salonItem.
         */
        public static final class subList {
            public static final String data_ja = "data";

            public static final class salon extends salonItem {

            }

        }

        /**
         * A single key, tn.
         */
        public static final class mobileSdk {
            public static final String tn_s = "tn";
        }

        /**
         * Mirrors special: data extends eventIndexItem, and eventbanner is its own class with only
         * img. It is unrelated to eventIndex.eventbanner, which inherits six keys from
         * eventbannerItem.
         */
        public static final class banner {
            public static final String data_ja = "data";
            public static final String eventbanner_jo = "eventbanner";

            public static final class data extends eventIndexItem {

            }

            public static final class eventbanner {
                public static final String img_s = "img";

            }
        }

        public static final class workList {
            public static final String data_ja = "data";

            public static final class data extends workData {

            }
        }

        /**
         * Non-final because workList.data extends it. Its img class takes the six image keys from
         * salonImg.
         */
        public static class workData {
            public static final String salonid_s = "salonid";
            public static final String worksid_s = "worksid";
            public static final String img_jo = "img";

            public static final class img extends salonImg {

            }
        }

        public static class salonImg {
            public static final String img_s = "img";
            public static final String thumbimg_s = "thumbimg";
            public static final String width_i = "width";
            public static final String height_i = "height";
            public static final String thumbheight_i = "thumbheight";
            public static final String thumbwidth_i = "thumbwidth";
        }

        /**
         * salon extends salonDetails for eight keys, and item extends salonIndexItem for six.
         * is_collect sits at the top level.
         */
        public static final class salonIndex {
            public static final String salon_jo = "salon";
            public static final String item_ja = "item";
            public static final String is_collect_i = "is_collect";

            public static final class salon extends salonDetails {

            }

            public static final class item extends salonIndexItem {
            }
        }

        public static class salonIndexItem {
            public static final String itemid_s = "itemid";
            public static final String salenum_i = "salenum";
            public static final String price_s = "price";
            public static final String price_dis_s = "price_dis";
            public static final String logo_s = "logo";
            public static final String itemname_s = "itemname";
        }

        /**
         * Redeclares stars_s, which salonDetails also declares. The field here hides the inherited
         * one, and both hold "stars", so K.bean.salonDetail.salon.stars_s reads this class's copy.
         * Through salonDetail.salon the distinct keys number thirteen.
         */
        public static class salonDetailData extends salonDetails {
            public static final String stars_s = "stars";
            public static final String ischain_i = "ischain";
            public static final String tel_s = "tel";
            public static final String addr_s = "addr";
            public static final String addrlong_d = "addrlong";
            public static final String addrlati_d = "addrlati";
        }

        public static class salonDetails {
            public static final String logo_s = "logo";
            public static final String salonname_s = "salonname";
            public static final String salonid_s = "salonid";
            public static final String discount_f = "discount";
            public static final String stars_s = "stars";
            public static final String descr_s = "descr";
            public static final String safe_url_s = "safe_url";
            public static final String discount_desc_s = "discount_desc";
        }

        /**
         * merchant_arr and brand_arr both extend merchantarr and so share its img shape. brand_c,
         * sub_c and merchant_c are plain keys at the same level.
         */
        public static final class salonDetail {
            public static final String brand_c_i = "brand_c";
            public static final String sub_c_i = "sub_c";
            public static final String is_collect_i = "is_collect";
            public static final String merchant_arr_ja = "merchant_arr";
            public static final String brand_arr_ja = "brand_arr";
            public static final String merchant_c_i = "merchant_c";

            public static final String salon_jo = "salon";

            public static final class merchant_arr extends merchantarr {
            }

            public static final class brand_arr extends merchantarr {
            }

            public static final class salon extends salonDetailData {
            }
        }
    }

    /**包含对象,接口字段**/
    public static final class data {

        public static final class salonSearchResult {
            public static final String searchKey_s = "searchKey";
        }

        /**
         * Non-final so that photoList, salonSub, salonHome and salonPrice can extend it. Each of
         * these exposes only the inherited salonId_s.
         */
        public static class salonDetail {
            public static final String salonId_s = "salonId";
        }

        public static final class photoTextDetail {
            public static final String priceIndex_i = "priceIndex";

            public static final String item_jo = "item";
        }

        public static final class photoList extends salonDetail {

        }

        public static final class salonSub extends salonDetail {

        }

        public static final class salonHome extends salonDetail {

        }

        public static final class salonPrice extends salonDetail {

        }

        /**
         * Declared without static, so it is an inner class of data. It may still hold tab_s,
         * because a static final field set from a constant is allowed in inner classes; before
         * Java 16, any other static member added here would not compile.
         */
        public final class home {

            public static final String tab_s = "tab";
        }

        /**
         * addrlati_d and addrlong_d use the same literals and suffix as detailSalon. salon_jo sits
         * beside them.
         */
        public static final class map {
            public static final String salon_jo = "salon";

            public static final String addrlati_d = "addrlati";
            public static final String addrlong_d = "addrlong";
        }

        public static class itemDetail {
            public static final String itemid_s = "itemid";

        }

        /**
         * Non-final because setInfo extends it. setNewPassword repeats authcode and mobilephone
         * without inheriting from this class.
         */
        public static class setPassword {
            public static final String mobilephone_s = "mobilephone";
            public static final String password_s = "password";
            public static final String authcode_s = "authcode";
        }

        public static final class allEvaluation {
            public static final String itemid_s = "itemid";
            public static final String salonid_s = "salonid";
        }

        /**
         * Exposes four keys: mobilephone, password and authcode inherited, plus login_type
         * declared here.
         */
        public static class setInfo extends setPassword{
            public static final String login_type_i = "login_type";
        }

        /**
         * Exposes itemid through itemDetail, and declares num and styleId itself.
         */
        public static final class submitOrder extends itemDetail {
            public static final String num_i = "num";
            public static final String styleId_s = "styleId";
        }

        /**
         * Holds password beside passwordOk_b, whose literal is camelCase "passwordOk".
         */
        public static final class pay4lastOrderOk {
            public static final String password_s = "password";
            public static final String passwordOk_b = "passwordOk";

        }

        public static final class orderSuccess {
            public static final String ordersn_s = "ordersn";
        }

        public static class wechatPay {
            public static final String ordersn_s = "ordersn";
        }

        /**
         * Empty subclass, so K.data.uppay.ordersn_s reads wechatPay's field and yields "ordersn".
         */
        public static final class uppay extends wechatPay{

        }
        /**
         * Five flat keys: orderid, itemname, salonname, pay_order and paynum.
         */
        public static final class alipay {
            public static final String orderid_s = "orderid";
            public static final String itemname_s = "itemname";
            public static final String salonname_s = "salonname";
            public static final String pay_order_s = "pay_order";
            public static final String paynum_s = "paynum";
        }

        public static final class commonOrderOk {
            public static final String ordersn_s = "ordersn";
            public static final String orderid_s = "orderid";

        }

        public static final class setNewPassword {
            public static final String authcode_s = "authcode";
            public static final String mobilephone_s = "mobilephone";
        }

        /**
         * Like home, it is a non-static inner class of data whose seven members are all constant
         * variables, which is what lets them stay static here.
         */
        public final class activityDetail {
            public static final String logo_s = "logo";
            public static final String name_s = "name";
            public static final String id_s = "id";
            public static final String isBanner_b = "isBanner";
            public static final String activityUrl_s = "activityUrl";
            public static final String type_i = "type";
            public static final String sharecontent_s = "sharecontent";
        }
    }
}
