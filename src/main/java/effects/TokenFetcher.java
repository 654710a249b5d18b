/*
 * Sends the token request from the constructor and reports through a listener set afterwards;
 * token stays empty until a success stores the body, so getToken means something only after
 * onResult(true).
 */
package effects;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelribex.androidjhlabs.filter.util.Levis;

import org.apache.http.Header;

/**
 * Fetches the session token of the effect service (Levis.serverUrl + "token", answered as the
 * body) as soon as it is made; the listener hears the outcome.
 */
public class TokenFetcher {

	public interface TokenListener {
		void onResult(boolean success);
	}

	TokenListener listener;
	String token = "";

	/** The answer arrives on the calling thread's looper, so a listener set right after is heard. */
	public TokenFetcher(Context context) {
		new AsyncHttpClient().get(context, Levis.serverUrl + "token", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				// The body bytes are decoded with the platform default charset.
				token = new String(body);
				listener.onResult(true);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				// A failure leaves token unchanged, which is empty for a fresh fetcher.
				listener.onResult(false);
			}
		});
	}

	public void setListener(TokenListener listener) {
		this.listener = listener;
	}

	public String getToken() {
		return token;
	}
}
