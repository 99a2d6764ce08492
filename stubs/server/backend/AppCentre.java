/*
 * Stand-in for the JH app centre (AppManagerBP: update check, share text, recommended and searched apps, details,
 * comments, praise, download counter), the feedback service (AppFeedbackSV) and the finance account (AccountSV: gold
 * balance); not the real ones. A small catalogue of apps is kept in memory and every endpoint reads it; the URLs it
 * hands out are served here as raw GETs: each app's package (an APK-like zip holding a text AndroidManifest.xml with
 * the package name and version), its icon and two screenshots (PNG). Billing answers unpaid: every balance is 0
 * unless a test sets it.
 */
package backend;

import static backend.UserCentre.result;
import static backend.UserCentre.string;
import static backend.UserCentre.unwrap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class AppCentre {

    private static final Map<BackEnd, AppCentre> CENTRES = Collections.synchronizedMap(new WeakHashMap<>());
    /** WCF writes the members it has no value for as null. */
    private static final Gson WCF = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String FILES = "http://appcenter.example/AppFile/";

    private static class App {
        String appId;
        String packageId;
        String code; // the Android package name
        String name;
        int versionCode;
        String version;
        String developer;
        String description;
        String url;
        long subTime;
        int downloads;
        int praises;
        final List<JsonObject> comments = new ArrayList<>(); // newest first
        byte[] apk;
    }

    private final List<App> apps = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final BackEnd backEnd;
    private volatile CountDownLatch downloadGate = new CountDownLatch(0);

    AppCentre(BackEnd backEnd) {
        this.backEnd = backEnd;
        backEnd.register("AppManagerBP/CheckUpdateApp", this::checkUpdate);
        backEnd.register("AppManagerBP/GetShareContent", this::shareContent);
        backEnd.register("AppFeedbackSV/SubmitAppFeekback", this::feedback);
        backEnd.register("AppManagerBP/GetRecommendAppsByHostType", this::recommended);
        backEnd.register("AppManagerBP/GetSearchAppsByHostType", this::search);
        backEnd.register("AppManagerBP/GetAppPackageDetail", this::detail);
        backEnd.register("AppManagerBP/GetAppPackageComment", this::comments);
        backEnd.register("AppManagerBP/CommentAppPackage", this::comment);
        backEnd.register("AppManagerBP/PraiseApp", this::praise);
        backEnd.register("AppManagerBP/DownLoadApp", this::countDownload);
        backEnd.register("AccountSV/GetBalanceByOwnerId", this::balance);
        long day = 24L * 3600 * 1000;
        long time = 1370044800000L; // 2013-06-01
        add("freesms", "freesms-android", "com.jh.freesms.activity", "免费短信", 2, "1.1", "JH",
                "好友之间免费发短信、图片和语音，还能管理联系人、备份通讯录。", FILES + "freesms-1.1.apk", time);
        add("mobilesafe", "mobilesafe-android", "com.qihoo360.mobilesafe", "360手机卫士", 104873, "4.8", "奇虎360",
                "拦截骚扰电话和垃圾短信，查杀手机病毒。", "http://shouji.360.cn/360safe/104873/360MobileSafe.apk", time + day);
        String[][] tools = { { "notepad", "记事本", "随手记下要做的事，按日期整理。" }, { "weather", "天气预报", "查看一周天气和空气质量。" },
                { "torch", "手电筒", "一键打开闪光灯照明。" }, { "calculator", "计算器", "四则运算和科学计算。" },
                { "wordbook", "单词本", "每天背十个单词。" }, { "alarm", "闹钟", "多个闹钟，贪睡提醒。" },
                { "gallery", "相册", "按时间浏览照片。" }, { "music", "音乐播放器", "播放手机里的歌曲。" },
                { "compass", "指南针", "辨别方向，显示经纬度。" }, { "scanner", "扫码助手", "扫描二维码和条形码。" } };
        for (int i = 0; i < tools.length; i++) {
            String name = tools[i][0];
            add("demo-" + name, name + "-android", "com.example." + name, tools[i][1], 3, "1.2", "示例工作室",
                    tools[i][2], FILES + name + "-1.2.apk", time + (i + 2) * day);
        }
        App notepad = byCode("com.example.notepad");
        for (int i = 1; i <= 12; i++) {
            addComment(notepad, "用户" + i, "第" + i + "条评论：很好用", time + i * day);
        }
        CENTRES.put(backEnd, this);
    }

    /** The app centre of a back end. */
    public static AppCentre of(BackEnd backEnd) {
        return CENTRES.get(backEnd);
    }

    // ---------- for tests ----------

    /** The download URL the catalogue hands out for an Android package. */
    public synchronized String downloadUrl(String code) {
        return byCode(code).url;
    }

    /** The package served for an Android package. */
    public synchronized byte[] apk(String code) {
        return byCode(code).apk.clone();
    }

    /** How many downloads were counted for an Android package. */
    public synchronized int downloads(String code) {
        return byCode(code).downloads;
    }

    /** The feedback received: AppFeedbackDTO objects. */
    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Sets a gold balance (billing is otherwise unpaid: 0). */
    public synchronized void setBalance(String ownerId, int gold) {
        balances.put(ownerId, gold);
    }

    /** The gold balance of an owner: 0 unless set. */
    public synchronized int balanceOf(String ownerId) {
        return balances.getOrDefault(ownerId, 0);
    }

    /** Takes gold from a balance; false, taking none, when it has less. */
    public synchronized boolean spend(String ownerId, int gold) {
        int balance = balances.getOrDefault(ownerId, 0);
        if (balance < gold) {
            return false;
        }
        balances.put(ownerId, balance - gold);
        return true;
    }

    /** Package downloads wait (a slow network) until releaseDownloads(), at most ten seconds. */
    public void holdDownloads() {
        downloadGate = new CountDownLatch(1);
    }

    public void releaseDownloads() {
        downloadGate.countDown();
    }

    // ---------- endpoints ----------

    // CheckAppDTO {AppId, CurrentVersion, HostType} -> {AppPackageId, Message, Description, DownLoadUrl, NewVersion,
    // PackageSize}; the URL only when the catalogue has a newer version
    private synchronized String checkUpdate(BackEnd.Request request) {
        JsonObject dto = request.json();
        App app = byAppId(string(dto, "AppId"));
        int current;
        try {
            current = Integer.parseInt(string(dto, "CurrentVersion"));
        } catch (NumberFormatException e) {
            current = 0;
        }
        boolean newer = app != null && app.versionCode > current;
        JsonObject reply = new JsonObject();
        reply.addProperty("AppPackageId", app == null ? null : app.packageId);
        reply.addProperty("Message", app == null ? "应用不存在" : newer ? "发现新版本" : "当前已是最新版本");
        reply.addProperty("Description", newer ? app.description : null);
        reply.addProperty("DownLoadUrl", newer ? app.url : null);
        reply.addProperty("NewVersion", app == null ? null : app.version);
        reply.addProperty("PackageSize", newer ? app.apk.length : 0);
        return WCF.toJson(reply);
    }

    // ShareReq {AppId} -> a JSON string: the share text ending with the download URL (slashes escaped, as WCF does);
    // empty for an app not in the catalogue
    private synchronized String shareContent(BackEnd.Request request) {
        App app = byAppId(string(request.json(), "AppId"));
        if (app == null) {
            return "";
        }
        String text = "我在用" + app.name + "：" + app.description + "快来下载吧！ " + app.url;
        return WCF.toJson(text).replace("/", "\\/");
    }

    // FeedBackDTOSend {Feedback: AppFeedbackDTO} -> ReturnInfo
    private synchronized String feedback(BackEnd.Request request) {
        JsonObject dto = unwrap(request.json(), "Feedback");
        if (string(dto, "Description").trim().isEmpty()) {
            return reply(false, "反馈内容不能为空");
        }
        feedbacks.add(dto);
        return reply(true, "提交成功");
    }

    // RecommendApplicationDTO {HostType, PageNumber, PageSize} -> a page of the catalogue
    private synchronized String recommended(BackEnd.Request request) {
        return page(apps, request.json());
    }

    // SearchApplicatioDTO {..., AppPackageName} -> a page of the apps whose name holds the text (all without text)
    private synchronized String search(BackEnd.Request request) {
        JsonObject dto = request.json();
        String text = string(dto, "AppPackageName").trim().toLowerCase(Locale.ROOT);
        List<App> found = new ArrayList<>();
        for (App app : apps) {
            if (app.name.toLowerCase(Locale.ROOT).contains(text) || app.code.contains(text)) {
                found.add(app);
            }
        }
        return page(found, dto);
    }

    // {"appPackageId"} -> AppPackageDetail with IsSuccess
    private synchronized String detail(BackEnd.Request request) {
        App app = byPackageId(string(request.json(), "appPackageId"));
        if (app == null) {
            return reply(false, "应用不存在");
        }
        JsonObject reply = result(true, "");
        reply.addProperty("AppPackageName", app.name);
        reply.addProperty("SubTime", wcfDate(app.subTime));
        reply.addProperty("AppUrl", app.url);
        reply.addProperty("CommentCount", app.comments.size());
        reply.addProperty("Description", "版本" + app.version);
        reply.addProperty("AppDescription", app.description);
        reply.addProperty("Developer", app.developer);
        reply.addProperty("Icon", FILES + app.code + ".icon.png");
        JsonArray images = new JsonArray();
        images.add(FILES + app.code + ".shot1.png");
        images.add(FILES + app.code + ".shot2.png");
        reply.add("Images", images);
        reply.addProperty("PacketSize", app.apk.length);
        reply.addProperty("PraiseCount", app.praises);
        reply.addProperty("Version", app.version);
        return WCF.toJson(reply);
    }

    // GetAppPackeageDTO {AppPackageId, PageNumber, PageSize} -> [{SubTime, Commenter, Description}], newest first
    private synchronized String comments(BackEnd.Request request) {
        JsonObject dto = request.json();
        App app = byPackageId(string(dto, "AppPackageId"));
        JsonArray page = new JsonArray();
        if (app != null) {
            for (JsonObject comment : slice(app.comments, dto)) {
                page.add(comment);
            }
        }
        return WCF.toJson(page);
    }

    // CommentAppPackageDTO {CommentDTO: {AppId, AppPackageId, UserId, Commenter, Description, HeaderIcon}} -> ReturnInfo
    private synchronized String comment(BackEnd.Request request) {
        JsonObject dto = unwrap(request.json(), "CommentDTO");
        App app = byPackageId(string(dto, "AppPackageId"));
        String text = string(dto, "Description").trim();
        if (app == null) {
            return reply(false, "应用不存在");
        }
        if (text.isEmpty()) {
            return reply(false, "评论不能为空");
        }
        String commenter = string(dto, "Commenter");
        addComment(app, commenter.isEmpty() ? "游客" : commenter, text, System.currentTimeMillis());
        return reply(true, "评论成功");
    }

    // {"appId": app package id} -> the new praise count
    private synchronized String praise(BackEnd.Request request) {
        String id = string(request.json(), "appId");
        App app = byPackageId(id);
        if (app == null) {
            app = byAppId(id);
        }
        if (app == null) {
            return reply(false, "应用不存在");
        }
        app.praises++;
        return String.valueOf(app.praises);
    }

    // {"appPackageId", "userId"} -> ReturnInfo; counts a download
    private synchronized String countDownload(BackEnd.Request request) {
        App app = byPackageId(string(request.json(), "appPackageId"));
        if (app == null) {
            return reply(false, "应用不存在");
        }
        app.downloads++;
        return reply(true, "");
    }

    // {"ownerId"} -> {IsSuccess, Info, Data: gold}
    private synchronized String balance(BackEnd.Request request) {
        String owner = string(request.json(), "ownerId");
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSuccess", !owner.isEmpty());
        reply.addProperty("Info", owner.isEmpty() ? "用户不存在" : "");
        reply.addProperty("Data", balances.getOrDefault(owner, 0));
        return WCF.toJson(reply);
    }

    // ---------- helpers ----------

    private void add(String appId, String packageId, String code, String name, int versionCode, String version,
            String developer, String description, String url, long subTime) {
        App app = new App();
        app.appId = appId;
        app.packageId = packageId;
        app.code = code;
        app.name = name;
        app.versionCode = versionCode;
        app.version = version;
        app.developer = developer;
        app.description = description;
        app.url = url;
        app.subTime = subTime;
        app.downloads = 100 * (apps.size() + 1);
        app.apk = apk(app);
        apps.add(app);
        backEnd.registerRaw(BackEnd.keyOf(URI.create(url).getPath()), request -> {
            downloadGate.await(10, TimeUnit.SECONDS);
            return app.apk;
        });
        Color color = Color.getHSBColor(apps.size() / 12f, 0.6f, 0.9f);
        backEnd.registerRaw("AppFile/" + code + ".icon.png", request -> png(48, 48, color));
        backEnd.registerRaw("AppFile/" + code + ".shot1.png", request -> png(160, 240, color));
        backEnd.registerRaw("AppFile/" + code + ".shot2.png", request -> png(160, 240, color.darker()));
    }

    private static void addComment(App app, String commenter, String text, long time) {
        JsonObject comment = new JsonObject();
        comment.addProperty("SubTime", wcfDate(time));
        comment.addProperty("Commenter", commenter);
        comment.addProperty("Description", text);
        app.comments.add(0, comment);
    }

    private String page(List<App> list, JsonObject dto) {
        JsonArray page = new JsonArray();
        for (App app : slice(list, dto)) {
            JsonObject item = new JsonObject();
            item.addProperty("AppName", app.name);
            item.addProperty("AppPackageId", app.packageId);
            item.addProperty("AppPackageCode", app.code);
            item.addProperty("AppPackageName", app.name + " " + app.version);
            item.addProperty("AppUrl", app.url);
            item.addProperty("TotalBytes", app.apk.length);
            item.addProperty("ApplicationId", app.appId);
            item.addProperty("DownLoadCount", app.downloads);
            item.addProperty("VersionCode", app.versionCode);
            item.addProperty("Icon", FILES + app.code + ".icon.png");
            page.add(item);
        }
        return WCF.toJson(page);
    }

    /** The page PageNumber (from 1) of PageSize items. */
    private static <T> List<T> slice(List<T> list, JsonObject dto) {
        int number = Math.max(1, integer(dto, "PageNumber", 1));
        int size = integer(dto, "PageSize", 10);
        if (size <= 0) {
            size = 10;
        }
        int from = Math.min(list.size(), (number - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private App byAppId(String appId) {
        for (App app : apps) {
            if (app.appId.equalsIgnoreCase(appId)) {
                return app;
            }
        }
        return null;
    }

    private App byPackageId(String packageId) {
        for (App app : apps) {
            if (app.packageId.equals(packageId)) {
                return app;
            }
        }
        return null;
    }

    private App byCode(String code) {
        for (App app : apps) {
            if (app.code.equals(code)) {
                return app;
            }
        }
        throw new IllegalArgumentException("not in the catalogue: " + code);
    }

    private static byte[] apk(App app) {
        String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + app.code
                + "\" android:versionCode=\"" + app.versionCode + "\" android:versionName=\"" + app.version + "\" />\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static String wcfDate(long ms) {
        return "/Date(" + ms + "+0800)/";
    }

    private static int integer(JsonObject dto, String name, int otherwise) {
        try {
            return Integer.parseInt(string(dto, name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String reply(boolean success, String message) {
        return WCF.toJson(result(success, message));
    }
}
