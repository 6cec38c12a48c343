/*
 * Stand-in for the VegaID billing server (the "billing" service) for VegaIDServer: server time,
 * recharge types, card types, in-app products and services, balance and history. It takes no
 * money: every charge (card, wallet, MoMo, Vxu, Google Play confirm, deduct, top-up) is answered
 * with an error saying the payment was not made; an ATM, Visa or e-wallet charge answers the url
 * of the bank's payment page (billing/bankpage), which sends the payment web view back to the
 * app's result url as not paid. The balance stays what was paid (0), and the history lists those
 * unpaid attempts of the account.
 */
package vn.com.mimenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.com.mimenix.server.VegaIDServer.Auth;

class VegaIDBillingService {

    /** Error code of a charge that was not paid (not -1 or -51: callers read those as pending). */
    static final int NOT_PAID = -301;

    private final VegaIDServer mServer;
    /** account id -> its unpaid attempts, newest first. */
    private final Map<Integer, List<JsonObject>> mHistory = new HashMap<>();
    private int mNextOrder = 1;

    VegaIDBillingService(VegaIDServer server) {
        mServer = server;
    }

    void addRoutes() {
        mServer.route("billing/gettime", false, false, Auth.NONE,
                request -> VegaIDServer.ok("Thành công", new JsonPrimitive(VegaIDServer.now())));
        mServer.route("listrechargetype", true, true, Auth.OPTIONAL, request -> list(RECHARGE_COIN));
        mServer.route("listrechargetypepackage", true, true, Auth.OPTIONAL, request -> list(RECHARGE_PACKAGE));
        mServer.route("listrechargetypevxu", true, true, Auth.OPTIONAL, request -> list(RECHARGE_VXU));
        mServer.route("listrechargetypegameoffline", true, true, Auth.OPTIONAL, request -> list(RECHARGE_GAME_OFFLINE));
        mServer.route("ListInAppProducts", true, true, Auth.OPTIONAL, this::products);
        mServer.route("listcardtype", false, false, Auth.NONE, this::cardTypes);
        mServer.route("billing/getlistservice", true, true, Auth.OPTIONAL, this::services);
        mServer.route("billing/getbalance", true, true, Auth.REQUIRED, this::balance);
        mServer.route("getHistory", true, true, Auth.REQUIRED, this::history);

        // orders: nothing is paid yet, the payment itself (Google Play, MoMo app) answers unpaid
        String[][] orders = {
                {"rechargemobileinit", "Google Play"},
                {"rechargepackagemobileinit", "Google Play"},
                {"MomoPurchaseInit", "Ví MoMo"},
                {"MomoPurchasePackageInit", "Ví MoMo"},
                {"MomoPurchaseVxuInit", "Ví MoMo"},
        };
        for (final String[] order : orders) {
            mServer.route(order[0], true, true, Auth.REQUIRED, request -> order(request, order[0], order[1]));
        }

        // bank payments: the answer is the bank's payment page, which the payment web view opens
        String[][] bankPayments = {
                {"atm_addcoin", "Thẻ ATM"}, {"atm_addpackage", "Thẻ ATM"}, {"atm_addvxu", "Thẻ ATM"},
                {"atm_addgameoffline", "Thẻ ATM"},
                {"visa_addcoin", "Thẻ Visa/Master"}, {"visa_addpackage", "Thẻ Visa/Master"},
                {"visa_addvxu", "Thẻ Visa/Master"}, {"wallet_addcoin", "Ví điện tử"},
        };
        for (final String[] bank : bankPayments) {
            mServer.route(bank[0], true, true, Auth.REQUIRED, request -> bankOrder(request, bank[0], bank[1]));
        }

        String[][] charges = {
                {"card_addcoin", "Thẻ cào"}, {"card_addpackage", "Thẻ cào"}, {"card_addvxu", "Thẻ cào"},
                {"card_addgameoffline", "Thẻ cào"},
                {"wallet_addpackage", "Ví điện tử"},
                {"vxu_addcoin", "Vxu"}, {"vxu_addpackage", "Vxu"},
                {"RechargeMomoConfirm", "Ví MoMo"}, {"RechargeMomoVxuConfirm", "Ví MoMo"},
                {"rechargegoogleplayconfirm", "Google Play"},
                {"billing/deduct", "Trừ Vxu"}, {"billing/topup", "Nạp Vxu"},
        };
        for (final String[] charge : charges) {
            mServer.route(charge[0], true, true, Auth.REQUIRED, request -> refuse(request, charge[0], charge[1]));
        }
    }

    // ------------------------------------------------------------------ lists

    private static final String[][] RECHARGE_COIN = {
            {"Thẻ cào điện thoại", "card", "inapp://?action=card_addcoin"},
            {"Thẻ ATM nội địa", "atm", "inapp://?action=atm_addcoin"},
            {"Thẻ Visa/Master", "visa", "inapp://?action=visa_addcoin"},
            {"Ví MoMo", "momo", "inapp://?action=momo_addcoin"},
            {"Vxu", "vxu", "inapp://?action=vxu_addcoin"},
            {"Google Play", "google", "inapp://?action=google_addcoin"},
    };

    private static final String[][] RECHARGE_PACKAGE = {
            {"Thẻ cào điện thoại", "card", "inapp://?action=card_addpackage"},
            {"Thẻ ATM nội địa", "atm", "inapp://?action=atm_addpackage"},
            {"Thẻ Visa/Master", "visa", "inapp://?action=visa_addpackage"},
            {"Ví MoMo", "momo", "inapp://?action=momo_addpackage"},
            {"Ví điện tử", "wallet", "inapp://?action=wallet_addpackage"},
            {"Vxu", "vxu", "inapp://?action=vxu_addpackage"},
            {"Google Play", "google", "inapp://?action=google_addpackage"},
    };

    private static final String[][] RECHARGE_VXU = {
            {"Thẻ cào điện thoại", "card", "inapp://?action=card_addvxu"},
            {"Thẻ ATM nội địa", "atm", "inapp://?action=atm_addvxu"},
            {"Thẻ Visa/Master", "visa", "inapp://?action=visa_addvxu"},
            {"Ví MoMo", "momo", "inapp://?action=momo_addvxu"},
    };

    private static final String[][] RECHARGE_GAME_OFFLINE = {
            {"Thẻ cào điện thoại", "card", "inapp://?action=card_addgameoffline"},
            {"Thẻ ATM nội địa", "atm", "inapp://?action=atm_addgameoffline"},
    };

    private JsonObject list(String[][] items) {
        JsonArray list = new JsonArray();
        for (String[] item : items) {
            JsonObject json = new JsonObject();
            json.addProperty("name", item[0]);
            json.addProperty("type", item[1]);
            json.addProperty("url", item[2]);
            json.addProperty("icon", mServer.baseUrl() + "static/" + item[1] + ".png");
            list.add(json);
        }
        return VegaIDServer.ok("Thành công", list);
    }

    private JsonObject products(VegaIDRequest request) {
        Object[][] items = {
                {"1", "vn.casino.zen.50", "50 Zen", "0.99", 22000, "50"},
                {"2", "vn.casino.zen.120", "120 Zen", "1.99", 45000, "120"},
                {"3", "vn.casino.zen.300", "300 Zen", "4.99", 109000, "300"},
        };
        JsonArray list = new JsonArray();
        for (Object[] item : items) {
            JsonObject json = new JsonObject();
            json.addProperty("id", (String) item[0]);
            json.addProperty("product_id", (String) item[1]);
            json.addProperty("product_name", (String) item[2]);
            json.addProperty("price_usa", (String) item[3]);
            json.addProperty("price_vnd", (Integer) item[4]);
            json.addProperty("price_vega", (String) item[5]);
            json.addProperty("issub", "0");
            list.add(json);
        }
        return VegaIDServer.ok("Thành công", list);
    }

    private JsonObject cardTypes(VegaIDRequest request) {
        String[][] items = {{"VTT", "Viettel"}, {"VMS", "Mobifone"}, {"VNP", "Vinaphone"}};
        JsonArray list = new JsonArray();
        for (String[] item : items) {
            JsonObject json = new JsonObject();
            json.addProperty("CardType", item[0]);
            json.addProperty("CardName", item[1]);
            list.add(json);
        }
        return VegaIDServer.ok("Thành công", list);
    }

    private JsonObject services(VegaIDRequest request) {
        JsonArray list = new JsonArray();
        JsonObject json = new JsonObject();
        json.addProperty("service_id", "200024");
        json.addProperty("service_name", "Casino");
        list.add(json);
        return VegaIDServer.ok("Thành công", list);
    }

    private JsonObject balance(VegaIDRequest request) {
        JsonObject data = new JsonObject();
        data.addProperty("total", 0);
        data.addProperty("vxu", 0);
        data.addProperty("coin", 0);
        return VegaIDServer.ok("Thành công", data);
    }

    private JsonObject history(VegaIDRequest request) {
        List<JsonObject> attempts = attemptsOf(request.mAccount.mId);
        int offset = number(request.param("offset"), 0);
        int limit = number(request.param("limit"), 20);
        if (limit <= 0) limit = 20;
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, offset); i < attempts.size() && list.size() < limit; i++) {
            list.add(attempts.get(i).deepCopy());
        }
        return VegaIDServer.ok("Thành công", list);
    }

    // ------------------------------------------------------------------ payments

    private JsonObject order(VegaIDRequest request, String path, String payway) {
        String orderNo = newOrderNo();
        record(request, orderNo, path, payway, "Chờ thanh toán");
        return VegaIDServer.ok("Khởi tạo giao dịch thành công", new JsonPrimitive(orderNo));
    }

    private JsonObject refuse(VegaIDRequest request, String path, String payway) {
        record(request, newOrderNo(), path, payway, "Chưa thanh toán");
        return VegaIDServer.fail(NOT_PAID, notPaidMessage(payway));
    }

    private static String notPaidMessage(String payway) {
        return "Giao dịch " + payway + " chưa được thanh toán. Tài khoản không bị trừ tiền và số dư không thay đổi.";
    }

    private JsonObject bankOrder(VegaIDRequest request, String path, String payway) {
        String orderNo = newOrderNo();
        record(request, orderNo, path, payway, "Chờ thanh toán");
        return VegaIDServer.ok("Khởi tạo giao dịch thành công",
                new JsonPrimitive(mServer.baseUrl() + "billing/bankpage?order=" + orderNo));
    }

    /**
     * The bank page of an order: the payment is not made, so it sends the web view to the app's
     * result url with status 1 and the not-paid message (third parameter, as the web views read it).
     */
    String bankPage(String orderNo) {
        String payway = "ngân hàng";
        for (List<JsonObject> attempts : mHistory.values()) {
            for (JsonObject attempt : attempts) {
                if (attempt.get("id").getAsString().equals(orderNo)) {
                    payway = attempt.get("payway").getAsString();
                    attempt.addProperty("status_name", "Chưa thanh toán");
                    attempt.addProperty("description", payway + " - Chưa thanh toán");
                }
            }
        }
        return "inapp:///?action=result_addpackage&transid=" + orderNo + "&message="
                + URLEncoder.encode(notPaidMessage(payway), StandardCharsets.UTF_8) + "&status=1";
    }

    private void record(VegaIDRequest request, String orderNo, String path, String payway, String status) {
        JsonObject attempt = new JsonObject();
        attempt.addProperty("id", orderNo);
        attempt.addProperty("transid", orderNo);
        attempt.addProperty("createdate", VegaIDServer.now());
        attempt.addProperty("type", path);
        attempt.addProperty("payway", payway);
        attempt.addProperty("amount", amountOf(request, path));
        attempt.addProperty("status", 0);
        attempt.addProperty("status_name", status);
        attempt.addProperty("description", payway + " - " + status);
        attemptsOf(request.mAccount.mId).add(0, attempt);
        VegaIDServer.log("billing " + path + " of account " + request.mAccount.mName + ": " + status);
    }

    /** Where the amount sits inside each request's encrypted data (cards carry none). */
    private static final Map<String, Integer> AMOUNT_FIELD = new HashMap<>();

    static {
        for (String path : new String[] {"atm_addcoin", "vxu_addcoin", "wallet_addcoin", "visa_addcoin",
                "atm_addvxu", "visa_addvxu", "MomoPurchaseInit", "MomoPurchaseVxuInit",
                "billing/deduct", "billing/topup"}) {
            AMOUNT_FIELD.put(path, 0);
        }
        for (String path : new String[] {"card_addpackage", "atm_addpackage", "visa_addpackage",
                "wallet_addpackage", "vxu_addpackage", "MomoPurchasePackageInit",
                "card_addgameoffline", "atm_addgameoffline"}) {
            AMOUNT_FIELD.put(path, 3);
        }
        AMOUNT_FIELD.put("rechargepackagemobileinit", 4);
    }

    private static int amountOf(VegaIDRequest request, String path) {
        Integer index = AMOUNT_FIELD.get(path);
        if (index == null) return 0;
        return number(request.field(index), 0);
    }

    private List<JsonObject> attemptsOf(int accountId) {
        List<JsonObject> attempts = mHistory.get(accountId);
        if (attempts == null) {
            attempts = new ArrayList<>();
            mHistory.put(accountId, attempts);
        }
        return attempts;
    }

    private String newOrderNo() {
        return "VG" + System.currentTimeMillis() + String.format("%04d", mNextOrder++);
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
