package com.qualeto.stub;

import static java.nio.charset.StandardCharsets.*;

import com.qualeto.model.domain.mobile.*;
import com.qualeto.model.service.JacksonMapper;
import com.sun.net.httpserver.*;

import org.codehaus.jackson.annotate.JsonUnwrapped;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.function.*;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server ("Server API" of the contract), its state seeded from /stub-data.json;
 * "POST login" stands in for the missing sign-in.
 */
public class StubServer {
    private static final String LOGIN_PATHS = "user/(detail|prompt|followings)|share"
            + "|comment/(add|like|delete|dialog/.*)|setting/(pic|profile|screenname)";

    public static class Session {
        public final MobileUser user;
        public final String email, cookie;

        Session(Account account) {
            user = account.user;
            email = account.email;
            cookie = "sid=" + UUID.randomUUID();
        }
    }

    public static class Share {
        public final String userName, app, itemId, content;

        Share(String userName, String app, String itemId, String content) {
            this.userName = userName;
            this.app = app;
            this.itemId = itemId;
            this.content = content;
        }
    }

    /** All the state; the mapper binds the seed to its fields. */
    private static class State {
        long time = System.currentTimeMillis();
        List<Account> users;
        List<Map<String, String>> channels;
        Map<String, List<String>> channelItems;
        List<Article> articles;
        List<Comment> comments;
        int nextCommentId;
        Map<String, String> sessions = new HashMap<>();
        List<String> feedback = new ArrayList<>();
        List<Share> shares = new ArrayList<>();
    }

    private static class Account {
        @JsonUnwrapped
        MobileUser user;
        String email;
        LinkedHashSet<String> followings, prompts;
        byte[] avatar;
    }

    private static class Article {
        String id, title, websiteName;
        long minutesAgo, anonymousLikes;
        List<String> thumbnails, paragraphs;
        Map<String, String> reason;
        Set<String> likers;
        int views;
    }

    private static class Comment {
        String id, itemId, type, user, content, replyToCommentId;
        long minutesAgo, time;
        Set<String> likers = new HashSet<>();
    }

    private static class StubError extends RuntimeException {
        final int status;

        StubError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final JacksonMapper mapper = new JacksonMapper();
    private final HttpServer server;
    private State state;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::serve);
        reset();
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void reset() {
        try (var seed = new Scanner(StubServer.class.getResourceAsStream("/stub-data.json"), UTF_8)) {
            state = mapper.fromJson(seed.useDelimiter("\\A").next(), State.class);
        }
        state.comments.forEach(comment -> comment.time = state.time - comment.minutesAgo * 60000);
        state.nextCommentId = state.comments.size() + 1;
    }

    public synchronized Session login(String name) {
        var session = new Session(account(name));
        state.sessions.put(session.cookie, name);
        return session;
    }

    public synchronized int views(String itemId) {
        return article(itemId).views;
    }

    public synchronized List<String> feedback() {
        return List.copyOf(state.feedback);
    }

    public synchronized List<Share> shares() {
        return List.copyOf(state.shares);
    }

    public synchronized byte[] avatar(String userName) {
        return account(userName).avatar;
    }

    /** The uploaded avatar, else one made for the user. */
    private synchronized byte[] profileImage(String imageName) throws IOException {
        var account = find(state.users, a -> a.user.getImageName().equals(imageName), 404, "no user " + imageName);
        return account.avatar != null ? account.avatar : png(imageName);
    }

    public synchronized List<MobileCommentDetail> comments(String itemId) {
        return details(commentsOf(itemId, null), null);
    }

    public synchronized Set<String> prompts(String name) {
        return new LinkedHashSet<>(account(name).prompts);
    }

    private void serve(HttpExchange exchange) throws IOException {
        var path = exchange.getRequestURI().getPath().substring(1);
        var image = path.startsWith("images/") && path.endsWith(".png");
        var avatar = path.matches("profile_images/[mb].+");
        var status = 200;
        byte[] body;
        try {
            body = image ? png(path.substring(7, path.length() - 4)) : avatar ? profileImage(path.substring(16))
                    : answer(exchange, path);
        } catch (StubError e) {
            status = e.status;
            body = mapper.toJson(Map.of("error", e.getMessage())).getBytes(UTF_8);
        } catch (RuntimeException e) {
            status = e instanceof IllegalArgumentException ? 400 : 500; // bad enum names and numbers: client errors
            body = mapper.toJson(Map.of("error", e.toString())).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", (image || avatar) && status == 200 ? "image/png" : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized byte[] answer(HttpExchange exchange, String path) throws IOException {
        var method = exchange.getRequestMethod();
        var body = exchange.getRequestBody().readAllBytes();
        var contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        var params = parse(exchange.getRequestURI().getRawQuery());
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, ISO_8859_1)));
        }
        var user = exchange.getRequestHeaders().getOrDefault("Cookie", List.of()).stream()
                .flatMap(header -> Arrays.stream(header.split(";"))).map(cookie -> state.sessions.get(cookie.trim()))
                .filter(Objects::nonNull).findFirst().orElse(null);
        if (user == null && path.matches(LOGIN_PATHS)) {
            throw new StubError(401, "login needed");
        }
        var route = path.startsWith("comment/dialog/") ? "comment/dialog/" : path;
        return mapper.toJson(switch (method + " " + route) {
            case "POST login" -> login(param(params, "name"));
            case "GET article/list" ->
                    map("readerModule", page(params.getOrDefault("channelId", "home"), params.get("nextPageMark"), user));
            case "GET channel/list" -> map("channels", state.channels);
            case "GET article/content" -> map("content", content(article(param(params, "itemId"))));
            case "GET article/contents" -> map("contents", Arrays.stream(param(params, "itemIds").split(",")).collect(
                    Collectors.toMap(id -> id, id -> content(article(id)), (first, last) -> last, LinkedHashMap::new)));
            case "POST article/view" -> success(() -> article(param(params, "itemId")).views++);
            case "POST article/views" -> success(() -> Arrays.stream(param(params, "itemIds").split(","))
                    .forEach(itemId -> article(itemId).views++));
            case "POST article/like" -> map("articleInfo",
                    like(article(param(params, "itemId")), Boolean.parseBoolean(param(params, "like")), user));
            case "GET user/detail" ->
                    map("userDetailInfo", map("prompts", account(user).prompts, "userDetail", userDetail(user)));
            case "POST user/prompt" ->
                    success(() -> account(user).prompts.add(MobilePrompt.valueOf(param(params, "prompt")).name()));
            case "GET user/followings" -> map("followings",
                    account(user).followings.stream().map(name -> new MobileUserInfo(account(name).user)).toList());
            case "POST feedback" -> success(() -> state.feedback.add(param(params, "content")));
            case "POST share" -> success(() -> state.shares.add(new Share(user,
                    MobileSocialConnectApp.valueOf(param(params, "app")).name(), article(param(params, "itemId")).id,
                    param(params, "content"))));
            case "GET comment/list" -> {
                var comments = new ArrayList<>(commentsOf(article(param(params, "itemId")).id, param(params, "type")));
                comments.sort(Comparator.comparingLong(comment -> comment.time));
                Collections.reverse(comments); // newest first, the later made first at equal times
                yield map("commentDetails", details(comments, user));
            }
            case "GET comment/dialog/" -> map("commentDetails", dialog(path.substring(route.length()), user));
            case "POST comment/add" -> map("comment", mobile(addComment(params, user)));
            case "POST comment/like" -> success(() -> toggle(comment(param(params, "commentId")).likers, user,
                    Boolean.parseBoolean(param(params, "like"))));
            case "POST comment/delete" -> {
                var comment = comment(param(params, "commentId"));
                if (!comment.user.equals(user)) {
                    throw new StubError(403, "not the author");
                }
                yield success(() -> state.comments.remove(comment));
            }
            case "POST setting/pic" -> success(() -> account(user).avatar = filePart(contentType, body));
            case "POST setting/profile" -> {
                account(user).user.setDescription(param(params, "description"));
                yield map("user", account(user).user);
            }
            case "POST setting/screenname" -> {
                account(user).user.setScreenName(param(params, "screenName"));
                yield map("user", account(user).user);
            }
            default -> throw new StubError(404, "no such path: " + method + " " + path);
        }).getBytes(UTF_8);
    }

    private static Map<String, Object> map(Object... pairs) {
        var map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Boolean> success(Runnable change) {
        change.run();
        return Map.of("success", true);
    }

    private static boolean toggle(Set<String> set, String value, boolean add) {
        return add ? set.add(value) : set.remove(value);
    }

    private static Map<String, String> parse(String encoded) {
        var params = new HashMap<String, String>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            var nameAndValue = (pair.contains("=") ? pair : pair + "=").split("=", 2);
            params.put(URLDecoder.decode(nameAndValue[0], UTF_8), URLDecoder.decode(nameAndValue[1], UTF_8));
        }
        return params;
    }

    private static String param(Map<String, String> params, String name) {
        return Optional.ofNullable(params.get(name)).orElseThrow(() -> new StubError(400, "missing parameter " + name));
    }

    private static <T> T find(List<T> list, Predicate<T> test, int status, String message) {
        return list.stream().filter(test).findFirst().orElseThrow(() -> new StubError(status, message));
    }

    private Account account(String name) {
        return find(state.users, account -> account.user.getName().equals(name), 403, "unknown user " + name);
    }

    private Article article(String itemId) {
        return find(state.articles, article -> article.id.equals(itemId), 404, "no article " + itemId);
    }

    private Comment comment(String commentId) {
        return find(state.comments, comment -> comment.id.equals(commentId), 404, "no comment " + commentId);
    }

    private MobileReaderModule page(String channelId, String nextPageMark, String userName) {
        var itemIds = Optional.ofNullable(state.channelItems.get(channelId))
                .orElseThrow(() -> new StubError(404, "no channel " + channelId));
        var from = nextPageMark == null ? 0 : Integer.parseInt(nextPageMark);
        var to = Math.min(from + 4, itemIds.size());
        var module = new MobileReaderModule();
        module.setItemInfos(itemIds.subList(from, to).stream().map(id -> itemInfo(article(id), userName)).toList());
        module.setNextPageMark(to < itemIds.size() ? String.valueOf(to) : null);
        return module;
    }

    private MobileItemInfo itemInfo(Article article, String userName) {
        var thumbnailUrls = article.thumbnails.stream().map(this::imageUrl).toList();
        var info = new MobileItemInfo();
        info.setItem(new MobileItem(article.id, article.title, thumbnailUrls.isEmpty() ? null : thumbnailUrls.get(0)));
        info.setWebsiteName(article.websiteName);
        info.setDisplayTime(state.time - article.minutesAgo * 60000);
        info.setNumUsersLikeIt(article.likers.size());
        info.setNumUsersWithoutNameLikeIt(article.anonymousLikes);
        info.setLikedByLoginUser(article.likers.contains(userName));
        info.setNumUsersCommentIt(commentsOf(article.id, "USERS").size());
        info.setNumWeiboCommentIt(commentsOf(article.id, "WEIBO").size());
        info.setThumbnailUrls(thumbnailUrls);
        if (article.reason != null) {
            info.setReason(article.reason.get("type").equals("hot") ? new MobileHotItemReason()
                    : new MobileSimilarUserReason(account(article.reason.get("user")).user));
        }
        return info;
    }

    private String imageUrl(String name) {
        return "http://localhost:" + server.getAddress().getPort() + "/images/" + name + ".png";
    }

    private String content(Article article) {
        return article.paragraphs.stream().map(paragraph -> paragraph.startsWith("img:")
                ? "<p class=\"wumii-image\"><a href=\"" + imageUrl(paragraph.substring(4)) + "\" target=\"_blank\">"
                        + "<img src=\"images/default.png\" alt=\"\"/><span>图片加载中</span></a></p>"
                : "<p>" + paragraph + "</p>").collect(Collectors.joining());
    }

    private Map<String, Object> like(Article article, boolean like, String userName) {
        if (userName != null) {
            toggle(article.likers, userName, like);
        } else {
            article.anonymousLikes = Math.max(0, article.anonymousLikes + (like ? 1 : -1));
        }
        return map("itemId", article.id, "title", article.title,
                "likedByLoginUser", userName == null ? like : article.likers.contains(userName),
                "numUsersLikeIt", article.likers.size() + article.anonymousLikes,
                "numUsersCommentIt", commentsOf(article.id, "USERS").size(),
                "numWeiboCommentIt", commentsOf(article.id, "WEIBO").size());
    }

    private MobileUserDetail userDetail(String userName) {
        var detail = new MobileUserDetail();
        detail.setNumFollowings(account(userName).followings.size());
        detail.setNumFans(state.users.stream().filter(account -> account.followings.contains(userName)).count());
        detail.setNumCommentLikesByOthers(state.comments.stream().filter(comment -> comment.user.equals(userName))
                .mapToLong(comment -> comment.likers.size() - (comment.likers.contains(userName) ? 1 : 0)).sum());
        return detail;
    }

    private List<Comment> commentsOf(String itemId, String type) {
        return state.comments.stream()
                .filter(comment -> comment.itemId.equals(itemId) && (type == null || comment.type.equals(type)))
                .toList();
    }

    private MobileComment mobile(Comment comment) {
        return new MobileComment(comment.id, account(comment.user).user, comment.itemId, comment.content,
                comment.time, comment.replyToCommentId);
    }

    private List<MobileCommentDetail> details(List<Comment> comments, String userName) {
        return comments.stream().map(comment -> new MobileCommentDetail(mobile(comment), comment.likers.size(),
                comment.likers.contains(userName))).toList();
    }

    private Comment addComment(Map<String, String> params, String userName) {
        var comment = new Comment();
        comment.replyToCommentId = params.get("replyToCommentId");
        Optional.ofNullable(comment.replyToCommentId).ifPresent(this::comment);
        comment.type = params.getOrDefault("type", "USERS");
        if (!comment.type.matches("USERS|WEIBO")) {
            throw new StubError(400, "unknown comment type " + comment.type);
        }
        comment.id = "c" + state.nextCommentId++;
        comment.user = userName;
        comment.itemId = article(param(params, "itemId")).id;
        comment.content = param(params, "content");
        comment.time = System.currentTimeMillis();
        state.comments.add(comment);
        return comment;
    }

    /** The comment's thread: its ancestors, itself and all replies below it, oldest first. */
    private List<MobileCommentDetail> dialog(String commentId, String userName) {
        var target = comment(commentId);
        return details(state.comments.stream()
                .filter(comment -> inChain(target, comment.id) || inChain(comment, commentId))
                .sorted(Comparator.comparingLong(comment -> comment.time)).toList(), userName);
    }

    private boolean inChain(Comment comment, String id) {
        return comment.id.equals(id) || state.comments.stream()
                .anyMatch(parent -> parent.id.equals(comment.replyToCommentId) && inChain(parent, id));
    }

    private static byte[] filePart(String contentType, byte[] body) {
        var text = new String(body, ISO_8859_1); // one char a byte, so the offsets fit the bytes
        var part = text.indexOf("name=\"file\"");
        var multipart = contentType.matches("multipart/form-data.*boundary=.*");
        if (!multipart || part < 0) {
            throw new StubError(400, multipart ? "no part named file" : "multipart/form-data expected");
        }
        var start = text.indexOf("\r\n\r\n", part) + 4;
        var end = text.indexOf("\r\n--" + contentType.replaceAll(".*boundary=|\"", ""), start);
        return Arrays.copyOfRange(body, start, end);
    }

    private static byte[] png(String name) throws IOException {
        var image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        var pixels = new int[160 * 120];
        Arrays.fill(pixels, name.hashCode() | 0xff000000);
        image.setRGB(0, 0, 160, 120, pixels, 0, 160);
        var out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
