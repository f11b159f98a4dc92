package com.qualeto.stub;

import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileHotItemReason;
import com.qualeto.model.domain.mobile.MobileItem;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobilePrompt;
import com.qualeto.model.domain.mobile.MobileReaderModule;
import com.qualeto.model.domain.mobile.MobileReason;
import com.qualeto.model.domain.mobile.MobileSimilarUserReason;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;
import com.qualeto.model.domain.mobile.MobileUser;
import com.qualeto.model.domain.mobile.MobileUserDetail;
import com.qualeto.model.domain.mobile.MobileUserInfo;
import com.qualeto.model.service.JacksonMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server (the "Server API" of the shared contract), which can't be had
 * here: a JDK HttpServer answering every path the app calls, from in-memory state seeded from
 * /stub-data.json (users with followings and prompts, channels, articles with thumbnails, reasons,
 * likes and body paragraphs, comments). Answers are computed from that state and requests change
 * it. "POST login" stands in for the app's missing sign-in and hands out a new session cookie.
 * Images (article images, thumbnails) are solid-colour PNGs generated from their name.
 */
public class StubServer {
    private static final Logger logger = Logger.getLogger(StubServer.class.getName());
    private static final int PAGE_SIZE = 4;
    private static final List<String> LOGIN_PATHS = Arrays.asList("user/detail", "user/prompt",
            "user/followings", "share", "comment/add", "comment/like", "comment/delete",
            "setting/pic", "setting/profile", "setting/screenname");

    /** A login handed out by {@link #login(String)} and "POST login". */
    public static class Session {
        public final MobileUser user;
        public final String email;
        public final String cookie;

        Session(MobileUser user, String email, String cookie) {
            this.user = user;
            this.email = email;
            this.cookie = cookie;
        }
    }

    /** A share posted through "POST share". */
    public static class Share {
        public final String userName;
        public final String app;
        public final String itemId;
        public final String content;

        Share(String userName, String app, String itemId, String content) {
            this.userName = userName;
            this.app = app;
            this.itemId = itemId;
            this.content = content;
        }
    }

    private static class Account {
        MobileUser user;
        String email;
        Set<String> followings = new LinkedHashSet<>();
        Set<String> prompts = new LinkedHashSet<>();
        byte[] avatar;
    }

    private static class Article {
        MobileItem item = new MobileItem();
        String websiteName;
        long displayTime;
        List<String> thumbnailUrls = new ArrayList<>();
        MobileReason reason;
        List<String> paragraphs = new ArrayList<>();
        Set<String> likers = new LinkedHashSet<>();
        long anonymousLikes;
        int views;
    }

    private static class Comment {
        MobileComment comment;
        String type;
        Set<String> likers = new LinkedHashSet<>();
    }

    /** Ends a request with an HTTP status other than 200. */
    private static class StubError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        StubError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final JacksonMapper mapper = new JacksonMapper();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String imageBaseUrl;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Map<String, String>> channels = new ArrayList<>();
    private final Map<String, List<String>> channelItems = new HashMap<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    private int nextCommentId;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        imageBaseUrl = "http://localhost:" + server.getAddress().getPort() + "/images/";
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        reset();
    }

    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Drops every change and session and reloads the seed data. */
    public synchronized void reset() {
        Stream.of(accounts, channelItems, articles, comments, sessions).forEach(Map::clear);
        Stream.of(channels, feedback, shares).forEach(List::clear);
        JsonNode seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            seed = mapper.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonNode.class);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read /stub-data.json", e);
        }
        long now = System.currentTimeMillis();
        for (JsonNode node : seed.get("users")) {
            Account account = new Account();
            account.user = new MobileUser(text(node, "name"), text(node, "screenName"),
                    text(node, "imageName"), text(node, "description"));
            account.email = text(node, "email");
            account.followings.addAll(texts(node.get("followings")));
            account.prompts.addAll(texts(node.get("prompts")));
            accounts.put(account.user.getName(), account);
        }
        for (JsonNode node : seed.get("channels")) {
            Map<String, String> channel = new LinkedHashMap<>();
            channel.put("channelId", text(node, "channelId"));
            channel.put("name", text(node, "name"));
            channels.add(channel);
            channelItems.put(text(node, "channelId"), texts(node.get("itemIds")));
        }
        for (JsonNode node : seed.get("articles")) {
            Article article = new Article();
            article.item.setId(text(node, "id"));
            article.item.setMetadata(text(node, "title"));
            for (String name : texts(node.get("thumbnails"))) {
                article.thumbnailUrls.add(imageUrl(name));
            }
            article.item.setThumbnailUrl(article.thumbnailUrls.isEmpty() ? null : article.thumbnailUrls.get(0));
            article.websiteName = text(node, "websiteName");
            article.displayTime = now - node.get("minutesAgo").getLongValue() * 60000;
            article.reason = reason(node.get("reason"));
            article.paragraphs.addAll(texts(node.get("paragraphs")));
            article.likers.addAll(texts(node.get("likers")));
            article.anonymousLikes = node.get("anonymousLikes").getLongValue();
            articles.put(article.item.getId(), article);
        }
        for (JsonNode node : seed.get("comments")) {
            Comment comment = new Comment();
            comment.comment = new MobileComment(text(node, "id"), account(text(node, "user")).user,
                    text(node, "itemId"), text(node, "content"),
                    now - node.get("minutesAgo").getLongValue() * 60000, text(node, "replyToCommentId"));
            comment.type = text(node, "type");
            comment.likers.addAll(texts(node.get("likers")));
            comments.put(comment.comment.getId(), comment);
        }
        nextCommentId = comments.size() + 1;
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.getTextValue();
    }

    private static List<String> texts(JsonNode array) {
        List<String> result = new ArrayList<>();
        for (JsonNode value : array) {
            result.add(value.getTextValue());
        }
        return result;
    }

    private MobileReason reason(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        if ("hot".equals(text(node, "type"))) {
            return new MobileHotItemReason();
        }
        MobileSimilarUserReason reason = new MobileSimilarUserReason();
        reason.setUser(account(text(node, "user")).user);
        return reason;
    }

    private String imageUrl(String name) {
        return imageBaseUrl + name + ".png";
    }

    // ---- Java API for tests and the start

    /** Signs the known user in: a new cookie, as "POST login" does. */
    public synchronized Session login(String name) {
        Account account = account(name);
        String cookie = "sid=" + UUID.randomUUID();
        sessions.put(cookie, name);
        return new Session(account.user, account.email, cookie);
    }

    public synchronized int views(String itemId) {
        return article(itemId).views;
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Share> shares() {
        return new ArrayList<>(shares);
    }

    /** The last avatar uploaded by the user, null when none. */
    public synchronized byte[] avatar(String userName) {
        return account(userName).avatar;
    }

    /** All likes of the item: logged-in likers plus anonymous likes. */
    public synchronized long likes(String itemId) {
        Article article = article(itemId);
        return article.likers.size() + article.anonymousLikes;
    }

    /** The item's comments of both types, oldest first, with their like counts. */
    public synchronized List<MobileCommentDetail> comments(String itemId) {
        return details(commentsOf(itemId, null), null);
    }

    public synchronized MobileUser user(String name) {
        return account(name).user;
    }

    public synchronized Set<String> prompts(String name) {
        return new LinkedHashSet<>(account(name).prompts);
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] body;
        String contentType = "application/json; charset=UTF-8";
        try {
            if (path.startsWith("images/") && path.endsWith(".png")) {
                body = png(path.substring("images/".length(), path.length() - ".png".length()));
                contentType = "image/png";
            } else {
                body = mapper.toJson(answer(exchange, path)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (StubError e) {
            status = e.status;
            body = error(e.getMessage());
        } catch (IllegalArgumentException e) {
            // Unknown enum names and bad numbers in the parameters.
            status = 400;
            body = error(String.valueOf(e));
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, "Failed " + path, e);
            status = 500;
            body = error(String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] error(String message) {
        return mapper.toJson(Collections.singletonMap("error", message)).getBytes(StandardCharsets.UTF_8);
    }

    private synchronized Object answer(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        byte[] requestBody = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(requestBody, StandardCharsets.ISO_8859_1)));
        }
        String userName = sessionUser(exchange.getRequestHeaders().get("Cookie"));
        if (userName == null && (LOGIN_PATHS.contains(path) || path.startsWith("comment/dialog/"))) {
            throw new StubError(401, "login needed");
        }
        if (method.equals("GET") && path.startsWith("comment/dialog/")) {
            return Collections.singletonMap("commentDetails",
                    dialog(path.substring("comment/dialog/".length()), userName));
        }
        switch (method + " " + path) {
            case "POST login":
                // The public fields make the answer: user, email, cookie.
                return login(param(params, "name"));
            case "GET article/list":
                return Collections.singletonMap("readerModule", page(
                        params.containsKey("channelId") ? params.get("channelId") : "home",
                        params.get("nextPageMark")));
            case "GET channel/list":
                return Collections.singletonMap("channels", channels);
            case "GET article/content":
                return Collections.singletonMap("content", content(article(param(params, "itemId"))));
            case "GET article/contents": {
                Map<String, String> contents = new LinkedHashMap<>();
                for (String itemId : param(params, "itemIds").split(",")) {
                    contents.put(itemId, content(article(itemId)));
                }
                return Collections.singletonMap("contents", contents);
            }
            case "POST article/view":
                article(param(params, "itemId")).views++;
                return success();
            case "POST article/views":
                for (String itemId : param(params, "itemIds").split(",")) {
                    article(itemId).views++;
                }
                return success();
            case "POST article/like":
                return Collections.singletonMap("articleInfo", like(article(param(params, "itemId")),
                        Boolean.parseBoolean(param(params, "like")), userName));
            case "GET user/detail": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("prompts", account(userName).prompts);
                info.put("userDetail", userDetail(userName));
                return Collections.singletonMap("userDetailInfo", info);
            }
            case "POST user/prompt":
                account(userName).prompts.add(MobilePrompt.valueOf(param(params, "prompt")).name());
                return success();
            case "GET user/followings": {
                List<MobileUserInfo> followings = new ArrayList<>();
                for (String name : account(userName).followings) {
                    MobileUserInfo info = new MobileUserInfo();
                    info.setUser(account(name).user);
                    followings.add(info);
                }
                return Collections.singletonMap("followings", followings);
            }
            case "POST feedback":
                feedback.add(param(params, "content"));
                return success();
            case "POST share":
                shares.add(new Share(userName, MobileSocialConnectApp.valueOf(param(params, "app")).name(),
                        article(param(params, "itemId")).item.getId(), param(params, "content")));
                return success();
            case "GET comment/list":
                return Collections.singletonMap("commentDetails", commentList(article(param(params, "itemId")),
                        param(params, "type"), userName));
            case "POST comment/add":
                return Collections.singletonMap("comment", addComment(params, userName));
            case "POST comment/like":
                toggle(comment(param(params, "commentId")).likers, userName, Boolean.parseBoolean(param(params, "like")));
                return success();
            case "POST comment/delete": {
                Comment comment = comment(param(params, "commentId"));
                if (!comment.comment.getUser().getName().equals(userName)) {
                    throw new StubError(403, "not the author");
                }
                comments.remove(comment.comment.getId());
                return success();
            }
            case "POST setting/pic":
                account(userName).avatar = filePart(contentType, requestBody);
                return success();
            case "POST setting/profile":
                account(userName).user.setDescription(param(params, "description"));
                return Collections.singletonMap("user", account(userName).user);
            case "POST setting/screenname":
                account(userName).user.setScreenName(param(params, "screenName"));
                return Collections.singletonMap("user", account(userName).user);
            default:
                throw new StubError(404, "no such path: " + method + " " + path);
        }
    }

    private static void toggle(Set<String> set, String value, boolean add) {
        if (add) {
            set.add(value);
        } else {
            set.remove(value);
        }
    }

    private static Map<String, Boolean> success() {
        return Collections.singletonMap("success", true);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String param(Map<String, String> params, String name) {
        return found(params.get(name), 400, "missing parameter " + name);
    }

    private static <T> T found(T value, int status, String message) {
        if (value == null) {
            throw new StubError(status, message);
        }
        return value;
    }

    /** The user of the first known session among the Cookie headers' cookies, null when none. */
    private String sessionUser(List<String> cookieHeaders) {
        if (cookieHeaders == null) {
            return null;
        }
        for (String header : cookieHeaders) {
            for (String cookie : header.split(";")) {
                String userName = sessions.get(cookie.trim());
                if (userName != null) {
                    return userName;
                }
            }
        }
        return null;
    }

    private Account account(String name) {
        return found(accounts.get(name), 403, "unknown user " + name);
    }

    private Article article(String itemId) {
        return found(articles.get(itemId), 404, "no article " + itemId);
    }

    private Comment comment(String commentId) {
        return found(comments.get(commentId), 404, "no comment " + commentId);
    }

    // ---- Articles

    /** One page of the channel's items; the mark is the index of the page's first item. */
    private MobileReaderModule page(String channelId, String nextPageMark) {
        List<String> itemIds = found(channelItems.get(channelId), 404, "no channel " + channelId);
        int from = nextPageMark == null ? 0 : Integer.parseInt(nextPageMark);
        int to = Math.min(from + PAGE_SIZE, itemIds.size());
        List<MobileItemInfo> itemInfos = new ArrayList<>();
        for (String itemId : itemIds.subList(from, to)) {
            itemInfos.add(itemInfo(articles.get(itemId)));
        }
        MobileReaderModule module = new MobileReaderModule();
        module.setItemInfos(itemInfos);
        module.setNextPageMark(to < itemIds.size() ? String.valueOf(to) : null);
        return module;
    }

    private MobileItemInfo itemInfo(Article article) {
        MobileItemInfo info = new MobileItemInfo();
        info.setItem(article.item);
        info.setWebsiteName(article.websiteName);
        info.setDisplayTime(article.displayTime);
        info.setNumUsersLikeIt(article.likers.size());
        info.setNumUsersWithoutNameLikeIt(article.anonymousLikes);
        info.setNumUsersCommentIt(countComments(article, "USERS"));
        info.setNumWeiboCommentIt(countComments(article, "WEIBO"));
        info.setReason(article.reason);
        info.setThumbnailUrls(article.thumbnailUrls);
        return info;
    }

    private long countComments(Article article, String type) {
        return commentsOf(article.item.getId(), type).size();
    }

    /** The body: text paragraphs and, for "img:name" paragraphs, the image markup of the app. */
    private String content(Article article) {
        StringBuilder html = new StringBuilder();
        for (String paragraph : article.paragraphs) {
            if (paragraph.startsWith("img:")) {
                html.append("<p class=\"wumii-image\"><a href=\"").append(imageUrl(paragraph.substring(4)))
                        .append("\" target=\"_blank\"><img src=\"images/default.png\" alt=\"\"/>")
                        .append("<span>图片加载中</span></a></p>");
            } else {
                html.append("<p>").append(paragraph).append("</p>");
            }
        }
        return html.toString();
    }

    /** Logged in: the user's like is set or removed; logged out: an anonymous like is counted or taken back. */
    private Map<String, Object> like(Article article, boolean like, String userName) {
        if (userName != null) {
            toggle(article.likers, userName, like);
        } else if (like) {
            article.anonymousLikes++;
        } else if (article.anonymousLikes > 0) {
            article.anonymousLikes--;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("itemId", article.item.getId());
        info.put("title", article.item.getMetadata());
        info.put("likedByLoginUser", userName == null ? like : article.likers.contains(userName));
        info.put("numUsersLikeIt", article.likers.size() + article.anonymousLikes);
        info.put("numUsersCommentIt", countComments(article, "USERS"));
        info.put("numWeiboCommentIt", countComments(article, "WEIBO"));
        return info;
    }

    private MobileUserDetail userDetail(String userName) {
        long fans = 0;
        for (Account account : accounts.values()) {
            if (account.followings.contains(userName)) {
                fans++;
            }
        }
        long likesByOthers = 0;
        for (Comment comment : comments.values()) {
            if (comment.comment.getUser().getName().equals(userName)) {
                likesByOthers += comment.likers.size() - (comment.likers.contains(userName) ? 1 : 0);
            }
        }
        MobileUserDetail detail = new MobileUserDetail();
        detail.setNumFollowings(account(userName).followings.size());
        detail.setNumFans(fans);
        detail.setNumCommentLikesByOthers(likesByOthers);
        return detail;
    }

    // ---- Comments

    private static final Comparator<Comment> BY_TIME = Comparator.comparingLong(c -> c.comment.getCommentTime());

    /** The item's comments of the type (null: both types) in the order they were made. */
    private List<Comment> commentsOf(String itemId, String type) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.comment.getItemId().equals(itemId) && (type == null || comment.type.equals(type))) {
                list.add(comment);
            }
        }
        return list;
    }

    private static List<MobileCommentDetail> details(List<Comment> list, String userName) {
        List<MobileCommentDetail> details = new ArrayList<>();
        for (Comment comment : list) {
            details.add(new MobileCommentDetail(comment.comment, comment.likers.size(),
                    userName != null && comment.likers.contains(userName)));
        }
        return details;
    }

    /** The item's comments of the type, newest first. */
    private List<MobileCommentDetail> commentList(Article article, String type, String userName) {
        List<Comment> list = commentsOf(article.item.getId(), type);
        Collections.reverse(list);
        list.sort(BY_TIME.reversed());
        return details(list, userName);
    }

    private MobileComment addComment(Map<String, String> params, String userName) {
        String replyTo = params.get("replyToCommentId");
        if (replyTo != null) {
            comment(replyTo);
        }
        String type = params.containsKey("type") ? params.get("type") : "USERS";
        if (!type.equals("USERS") && !type.equals("WEIBO")) {
            throw new StubError(400, "unknown comment type " + type);
        }
        Comment comment = new Comment();
        comment.comment = new MobileComment("c" + nextCommentId++, account(userName).user,
                article(param(params, "itemId")).item.getId(), param(params, "content"),
                System.currentTimeMillis(), replyTo);
        comment.type = type;
        comments.put(comment.comment.getId(), comment);
        return comment.comment;
    }

    /** The thread of a comment: its ancestors, itself and all replies below it, oldest first. */
    private List<MobileCommentDetail> dialog(String commentId, String userName) {
        Comment target = comment(commentId);
        List<Comment> thread = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (inChain(target, comment.comment.getId()) || inChain(comment, commentId)) {
                thread.add(comment);
            }
        }
        thread.sort(BY_TIME);
        return details(thread, userName);
    }

    /** Whether the comment or one of the comments it replies to, up the chain, has the id. */
    private boolean inChain(Comment comment, String id) {
        while (comment != null) {
            if (comment.comment.getId().equals(id)) {
                return true;
            }
            String replyTo = comment.comment.getReplyToCommentId();
            comment = replyTo == null ? null : comments.get(replyTo);
        }
        return false;
    }

    // ---- Files

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(String contentType, byte[] body) {
        int boundaryAt = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || boundaryAt < 0) {
            throw new StubError(400, "multipart/form-data expected");
        }
        String boundary = "--" + contentType.substring(boundaryAt + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        if (part < 0) {
            throw new StubError(400, "no part named file");
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return Arrays.copyOfRange(body, start, end);
    }

    /** A small PNG of one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[160 * 120];
        Arrays.fill(pixels, new Color(name.hashCode() & 0xffffff).getRGB());
        image.setRGB(0, 0, 160, 120, pixels, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
