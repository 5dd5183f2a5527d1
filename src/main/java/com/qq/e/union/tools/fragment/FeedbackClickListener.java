/*
 * Sends the user's star rating and feedback text as a JSON POST, together with the package name
 * and app id, and shows a toast built from the server's reply. The fragment's submitting flag
 * blocks further taps from the click until the task's callback runs.
 */
package com.qq.e.union.tools.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.qq.e.union.tools.R;
import com.qq.e.union.tools.net.JsonPostTask;
import com.qq.e.union.tools.util.MockPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackClickListener implements View.OnClickListener {
  public final BasicInfoFragment fragment;
  public final View view;

  public FeedbackClickListener(BasicInfoFragment fragment, View view) {
    this.fragment = fragment;
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    // Checked and set on the click thread, so a second tap before the callback only shows a toast
    // and returns.
    if (!fragment.submitting) {
      fragment.submitting = true;
    } else {
      Toast.makeText(fragment.getContext(), "反馈中，请勿重复提交！", Toast.LENGTH_SHORT).show();
      return;
    }
    // Both values are read when the button is clicked, from the layout passed to the constructor.
    float rate = ((RatingBar) view.findViewById(R.id.rating_bar)).getRating();
    String feedback = ((EditText) view.findViewById(R.id.feedback_edit)).getText().toString();
    JsonPostTask jsonPostTask = new JsonPostTask();
    Map<String, String> header = new HashMap<>();
    header.put("content-type", "application/json");
    JSONObject body = new JSONObject();
    // A JSONException is only logged, and the request still goes out with whichever fields were
    // added.
    try {
      body.put("c_os", "android");
      body.put("c_pkgname", Objects.requireNonNull(fragment.getContext()).getPackageName());
      body.put("appid", MockPrefs.get("appId"));
      body.put("star", rate);
      body.put("qa_desc", feedback);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    jsonPostTask.callback = new JsonPostTask.ResultCallback() {
      @Override
      public void onResult(String resultString) {
        // The flag is cleared before the reply is checked, so any reply, including an empty one,
        // allows another submission.
        fragment.submitting = false;
        // An empty or null reply shows no toast.
        if (TextUtils.isEmpty(resultString)) {
          return;
        }
        try {
          JSONObject resultJson = new JSONObject(resultString);
          Toast toast;
          // A "ret" of 0, which is also what optInt returns when the key is missing, shows the
          // server's "data" text; any other value shows the generic error string.
          if (resultJson.optInt("ret") == 0) {
            toast = Toast.makeText(fragment.getContext(), resultJson.optString("data"),
                Toast.LENGTH_SHORT);
          } else {
            toast = Toast.makeText(fragment.getContext(), R.string.msg_feedback_error,
                Toast.LENGTH_SHORT);
          }
          toast.show();
        } catch (Exception e) {
          Toast.makeText(fragment.getContext(), R.string.msg_feedback_error, Toast.LENGTH_SHORT)
              .show();
        }
      }
    };
    // The callback is assigned before execute, so it is already in place when the result comes
    // back.
    jsonPostTask.execute("https://feedback.example/v2/add/qa", "POST", header, body);
  }
}
