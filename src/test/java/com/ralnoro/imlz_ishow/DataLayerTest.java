/*
 * Drives the real presenters and HttpClientApi over HTTP from a Robolectric test, with
 * TestEnv.startServer run before every test. Each test builds its own users and content through
 * presenter calls. Every call goes through TestEnv.call, which hands the lambda a reply object and
 * returns it with either ok() for the value or error for the message. The last test repoints the
 * static AppConfig.BASE_URL at a non-JSON server and then at a closed port, to check both failure
 * paths.
 */
package com.ralnoro.imlz_ishow;

import static com.ralnoro.imlz_ishow.TestEnv.call;
import static com.ralnoro.imlz_ishow.TestEnv.newUser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralnoro.imlz_ishow.bean.CommentBeanGroup;
import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.TopicsGroup;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.UserBeanGroup;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.presenter.CommentOperPresenter;
import com.ralnoro.imlz_ishow.presenter.IShareOperPresenter;
import com.ralnoro.imlz_ishow.presenter.TopicsOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VideoOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** The data layer's jobs, through the real presenters and HttpClientApi, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
    }

    @Test
    public void registerWithSentCodeThenLogIn_wrongPasswordFails() throws Exception {
        UserBean user = newUser("13800000001", "小明");
        UserBean info = call(r -> new VipOperPresenter(r).getUserInfo(user.user_id, user.user_token)).ok();
        assertEquals("小明", info.user_nick_name);
        // A freshly registered user has no fans, and the count arrives as the string "0", not a
        // number.
        assertEquals("0", info.fans_count);

        // Same phone number as at registration but a different password, so the reply carries the
        // server's message in error instead of a value.
        TestEnv.Reply wrong = call(r -> new VipOperPresenter(r).login("13800000001", "bad"));
        assertEquals("密码错误，请重新输入", wrong.error);
    }

    @Test
    public void followShowsInFansList() throws Exception {
        UserBean a = newUser("13800000001", "甲");
        UserBean b = newUser("13800000002", "乙");
        call(r -> new VipOperPresenter(r).followUser(a.user_token, b.user_id)).ok();
        UserBeanGroup fans = call(r -> new VipOperPresenter(r).getUserFans(b.user_id, b.user_token, "1")).ok();
        assertEquals(a.user_id, fans.list.get(0).user_id);
        assertEquals("0", fans.list.get(0).is_follow);

        call(r -> new VipOperPresenter(r).followUser(b.user_token, a.user_id)).ok();
        fans = call(r -> new VipOperPresenter(r).getUserFans(b.user_id, b.user_token, "1")).ok();
        assertEquals("1", fans.list.get(0).is_follow);
    }

    @Test
    public void publishedVideoIsInUsersVideos() throws Exception {
        UserBean u = newUser("13800000001", "小明");
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4});
        File cover = File.createTempFile("cover", ".png");
        // publishVideo takes a null view and receives the reply as its last argument, unlike the
        // other presenters, which get it in their constructors.
        ZanVideoBean sent = call(r -> new VideoOperPresenter(null).publishVideo(u.user_token, "1", "", "", "我的视频",
                "1000", "", video.getPath(), "", cover.getPath(), r)).ok();

        ZanVideoBeanGroup mine = call(r -> new VideoOperPresenter(r).getUserVideos(u.user_token, u.user_id, "1")).ok();
        assertEquals(1, mine.list.size());
        assertEquals(sent.share_id, mine.list.get(0).share_id);
        assertEquals("我的视频", mine.list.get(0).video_name);
        try (InputStream in = new URL(mine.list.get(0).video_url).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, in.readAllBytes());
        }
    }

    @Test
    public void commentIsReadBack_pagingStopsAtTotal() throws Exception {
        UserBean u = newUser("13800000001", "小明");
        File f = File.createTempFile("video", ".mp4");
        ZanVideoBean v = call(r -> new VideoOperPresenter(null).publishVideo(u.user_token, "", "", "", "视频",
                "1000", "", f.getPath(), "", f.getPath(), r)).ok();
        // Twelve comments are enough to spill onto a second page. Text is copied into a fresh
        // local each round so the lambda can capture it.
        for (int i = 1; i <= 12; i++) {
            String text = "评论" + i;
            call(r -> new CommentOperPresenter(r).addComment(u.user_token, v.share_id, text, "")).ok();
        }
        // page is incremented before each request, so the first request asks for "1". With total
        // 2, page 1 loops again and page 2 stops. seen sums the list sizes across pages.
        int page = 0, total, seen = 0;
        do {
            String pg = String.valueOf(++page);
            CommentBeanGroup g = call(r -> new CommentOperPresenter(r).getComments(pg, v.share_id)).ok();
            if (page == 1) {
                // The newest comment heads page 1. records counts all comments, while total counts
                // pages.
                assertEquals("评论12", g.list.get(0).comment_content);
                assertEquals("小明", g.list.get(0).user_nick_name);
                assertEquals("12", g.records);
            }
            total = Integer.parseInt(g.total);
            seen += g.list.size();
        } while (page < total);
        assertEquals(2, total);
        assertEquals(12, seen);
    }

    @Test
    public void topicSearchGivesTopics_finishedRequestsAreNotKept() throws Exception {
        // Reads the private static cancelList by reflection. Comparing its size before and after
        // the search, not against zero, ignores entries left by other calls.
        Field requests = HttpClientApi.class.getDeclaredField("cancelList");
        requests.setAccessible(true);
        int running = ((List<?>) requests.get(null)).size();
        TopicsGroup found = call(r -> new TopicsOperPresenter(r).search("1", "跳舞")).ok();
        assertEquals(1, found.list.size());
        assertEquals("一起跳舞", found.list.get(0).topic_name);
        assertEquals(running, ((List<?>) requests.get(null)).size());
    }

    /** A screen that left detaches its presenter; the reply that comes later is dropped. */
    @Test
    public void replyAfterTheViewLeftIsDropped() throws Exception {
        TestEnv.Reply gone = new TestEnv.Reply();
        IShareOperPresenter left = new IShareOperPresenter(gone);
        // The request is sent, and the view is detached before its reply is handled.
        left.getShareVideos("1", "1");
        left.removeIView();
        // A full round trip on a fresh presenter, a pause and an idle step give the first request
        // time to finish before checking that its reply was never marked done.
        call(r -> new IShareOperPresenter(r).getShareVideos("1", "1")).ok();
        Thread.sleep(200);
        TestEnv.idle();
        assertFalse(gone.done);
    }

    @Test
    public void badBodyAndNoServerReachHandleFailed() throws Exception {
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", ex -> {
            byte[] body = "<html>not json</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        html.start();
        // Overwrites the shared static base URL, so every later presenter call goes to this
        // server.
        AppConfig.BASE_URL = "http://127.0.0.1:" + html.getAddress().getPort() + "/";
        // A 200 status with an HTML body gets through the network step but fails parsing.
        assertEquals("数据解析失败", call(r -> new IShareOperPresenter(r).getShareCats()).error);
        html.stop(0);

        int port;
        // The socket is opened only to learn a free port and is closed at once, so nothing listens
        // there when the request is sent.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        AppConfig.BASE_URL = "http://127.0.0.1:" + port + "/";
        assertEquals("网络异常，请稍后重试", call(r -> new IShareOperPresenter(r).getShareCats()).error);
    }
}
