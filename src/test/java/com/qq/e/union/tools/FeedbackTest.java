/*
 * Drives the feedback form on the basic-info tab end to end against a local HTTPS server that
 * writes to a fresh temp file. The tests check the stored JSON line and the toasts for duplicate,
 * blank and failed sends.
 */
package com.qq.e.union.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.union.tools.fragment.BasicInfoFragment;
import com.sun.net.httpserver.HttpsServer;

import feedback.FeedbackServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The feedback form against the feedback server's stand-in, which each test starts. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
  Path file;
  HttpsServer server;
  BasicInfoFragment fragment;

  @Before
  public void start() throws Exception {
    // Clears the same static state that ToolsActivityTest resets, since that class's @Before does
    // not run here.
    new ToolsActivityTest().reset();
    file = Files.createTempFile("feedback", ".txt");
    // The key store path comes from the feedback.store system property.
    server = FeedbackServer.start(file, Paths.get(System.getProperty("feedback.store")));
    GDTAdSdk.init(RuntimeEnvironment.getApplication(), "1234567890");
    fragment = (BasicInfoFragment) ToolsActivityTest.tab(ToolsActivityTest.open(), 0);
  }

  @After
  public void stop() throws Exception {
    // Stopping at once frees port 443 for the next test's server.
    server.stop(0);
    Files.delete(file);
  }

  void send(float rating, String text) {
    ((RatingBar) fragment.getView().findViewById(R.id.rating_bar)).setRating(rating);
    ((EditText) fragment.getView().findViewById(R.id.feedback_edit)).setText(text);
    fragment.getView().findViewById(R.id.submit).performClick();
  }

  /** Runs the main looper until the reply to the pending feedback has been handled. */
  void awaitReply() throws InterruptedException {
    // Runs up to 200 rounds of 50 ms, about 10 s in all. The reply is posted to the main looper,
    // which Robolectric runs only when told to idle.
    for (int i = 0; i < 200 && fragment.submitting; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertFalse(fragment.submitting);
  }

  @Test
  public void submitStoresFeedbackAndShowsReply() throws Exception {
    send(4, "加载慢");
    // A second tap while the first is still pending is refused with a toast, and the file ends up
    // with a single line.
    send(4, "加载慢");
    assertEquals("反馈中，请勿重复提交！", ShadowToast.getTextOfLatestToast());
    awaitReply();
    List<String> lines = Files.readAllLines(file);
    assertEquals(1, lines.size());
    JSONObject stored = new JSONObject(lines.get(0));
    assertEquals("android", stored.getString("c_os"));
    assertEquals("com.qq.e.union.tools", stored.getString("c_pkgname"));
    assertEquals("1234567890", stored.getString("appid"));
    assertEquals(4, stored.getInt("star"));
    assertEquals("加载慢", stored.getString("qa_desc"));
    // The count in the reply is the number of lines in the file, here 1.
    assertEquals("感谢反馈，已收到1条", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void blankTextAndServerDownAreReported() throws Exception {
    // A blank description ends with the form's error message.
    send(3, " ");
    awaitReply();
    assertEquals(fragment.getString(R.string.msg_feedback_error),
        ShadowToast.getTextOfLatestToast());

    server.stop(0);
    ShadowToast.reset();
    send(3, "卡顿");
    awaitReply();
    // With the server stopped, the send fails and no toast appears at all.
    assertNull(ShadowToast.getLatestToast());

    server = FeedbackServer.start(file, Paths.get(System.getProperty("feedback.store")));
    send(3, "卡顿");
    awaitReply();
    // Neither the blank send nor the failed send stored a line, so the restarted server holds just
    // this one.
    assertEquals(1, Files.readAllLines(file).size());
  }
}
