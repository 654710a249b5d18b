/*
 * Builds the two effect-service requests on one shared async client; upload sends the photo and
 * its fields, and fetchResult asks for the effect of the id that upload answered. Both read
 * Levis.serverUrl at call time, so it must be set first.
 */
package effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelribex.androidjhlabs.filter.util.Levis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Requests of the effect service, relative to Levis.serverUrl: "upload" takes the photo and
 * answers the image id, "result" answers the effect result of an image id.
 */
public class ImageUploader {

	static AsyncHttpClient client = new AsyncHttpClient();

	/** Posts the photo as a JPEG multipart field "image"; null fields are left out. */
	public static void upload(Context context, Bitmap bitmap, String token, Uri uri, String title, long type, String tags, long effectId, String deviceId,
			AsyncHttpResponseHandler handler) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The JPEG at quality 90 is buffered whole in memory, then wrapped as a stream for the
		// multipart body.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		RequestParams params = new RequestParams();
		// The part's file name is the uri's last path segment, such as IMG_1.jpg.
		params.put("image", new ByteArrayInputStream(stream.toByteArray()), uri.getLastPathSegment(), "image/jpeg");
		params.put("token", token);
		params.put("title", title);
		params.put("type", type);
		params.put("tags", tags);
		params.put("effect", effectId);
		params.put("device", deviceId);
		client.post(context, Levis.serverUrl + "upload", params, handler);
	}

	public static void fetchResult(String token, long imageId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", imageId);
		// The token and id go in the query string of the GET.
		client.get(Levis.serverUrl + "result", params, handler);
	}
}
