/*
 * Wraps one GoogleApiClient: setup creates it and stores the listener, and
 * beginUserInitiatedSignIn connects it and reports the outcome straight back. setup must run
 * first, since both fields stay null until then.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

// GamesHelper - signs the player in to the games service and hands its client to the game
public final class GamesHelper
{
	// told of the end of each sign-in
	public interface SignInListener
	{
		void onSignInSucceeded();
		void onSignInFailed();
	}

	private final Activity activity;
	private boolean debugLog = false;
	private GoogleApiClient client = null;
	private SignInListener listener = null;

	// clients is the set of game service clients to connect, as bit flags
	public GamesHelper(Activity activity, int clients)
	{
		this.activity = activity;
	}

	public void enableDebugLog(boolean enabled)
	{
		debugLog = enabled;
	}

	// creates the client, not yet connected
	public void setup(SignInListener listener)
	{
		this.listener = listener;
		client = new GoogleApiClient(activity);
	}

	public GoogleApiClient getApiClient()
	{
		return client;
	}

	// the player asked to sign in: connect, then tell the listener how it went
	public void beginUserInitiatedSignIn()
	{
		if(debugLog)
			Log.d("GamesHelper", "user-initiated sign-in");
		client.connect();
		// The state is read right after connect returns, so the outcome is whatever connect leaves
		// at once. The listener runs on the caller's thread.
		if(client.isConnected())
			listener.onSignInSucceeded();
		else
			listener.onSignInFailed();
	}
}
