package com.aldenor.orpheodroidui.stop.video;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Finds a YouTube video's stream through the video info endpoint: baseUrl?video_id=<id> answers a
 * form with player_response, JSON holding streamingData.formats[].url. Listeners run on the main thread.
 */
public class YouTubeExtractor {

    public interface YouTubeExtractorListener {
        void onSuccess(YouTubeExtractorResult result);

        void onFailure(Error error);
    }

    public static class YouTubeExtractorResult {
        private final Uri videoUri;

        YouTubeExtractorResult(Uri videoUri) {
            this.videoUri = videoUri;
        }

        public Uri getVideoUri() {
            return videoUri;
        }
    }

    /** StopVideoFragment sets it from the string youtube_video_info_url each time it is created. */
    public static String baseUrl;
    private final String videoId;

    public YouTubeExtractor(String videoId) {
        this.videoId = videoId;
    }

    public void startExtracting(YouTubeExtractorListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(baseUrl + "?video_id=" + Uri.encode(videoId)).openStream()) {
                String info = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                JSONObject response = new JSONObject(Uri.parse("?" + info).getQueryParameter("player_response"));
                Uri uri = Uri.parse(response.getJSONObject("streamingData").getJSONArray("formats").getJSONObject(0).getString("url"));
                main.post(() -> listener.onSuccess(new YouTubeExtractorResult(uri)));
            } catch (Exception e) {
                main.post(() -> listener.onFailure(new Error(e)));
            }
        }).start();
    }
}
