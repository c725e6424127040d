/*
 * Binder stub for sign-in callbacks that also receives connection events. The constructor copies
 * the scopes from the client config and uses the default builder. After init it starts the sign-in
 * client with itself as the callback, and connection failures and suspensions are passed on to the
 * tracker. client and manager must be set before these callbacks run.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Set;

public final class SignInCallbackStub extends BinderStub implements ClientCallbacks.Connection, ClientCallbacks.Failure {
    public static final ClientBuilder DEFAULT_CALLBACK_FACTORY = SignInDefaults.BUILDER;

    public final Context context;
    public SignInSession client;
    public final Handler handler;
    public final ClientBuilder resultFactory;
    public final Set scopes;
    public final ClientConfig settings;
    public ConnectionTracker manager;

    public SignInCallbackStub(Context context, Handler handler, ClientConfig clientConfig) {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
        this.context = context;
        this.handler = handler;
        this.settings = clientConfig;
        this.scopes = clientConfig.scopes;
        this.resultFactory = DEFAULT_CALLBACK_FACTORY;
    }

    @Override
    public final void onPostInit() {
        this.client.start(this);
    }

    @Override
    public final void onConnectionFailed(ConnectionStatus status) {
        this.manager.handleFailure(status);
    }

    @Override
    public final void onConnectionSuspended(int i) {
        ConnectionTracker tracker = this.manager;
        // If the tracker's key has no connection, the suspension is a no-op.
        ApiConnection connection = (ApiConnection) tracker.apiManager.connections.get(tracker.apiKey);
        if (connection != null) {
            // A connection that is already resolving reports the suspension as a failure (code 17).
            if (connection.resolving) {
                connection.reportFailure(new ConnectionStatus(17, null, null));
                return;
            }
            connection.onConnectionSuspended(i);
        }
    }
}
