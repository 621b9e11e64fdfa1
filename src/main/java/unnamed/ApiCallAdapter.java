/*
 * Adapts one API call so that its outcome reaches a TaskSource. execute hands the connection's
 * client and the callback to the PgnWriter request, and each failure path in it or in the fail
 * methods ends in callback.setException. A failure that arrives as a Status becomes an
 * ApiException, or a ResolvableApiException when status.d is set. trackResult records the callback
 * with a flag in a shared map and queues a MoveCallback on the task's reader, so completion is
 * reported through the default task executor.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

import java.util.ArrayDeque;
import java.util.Map;

public final class ApiCallAdapter extends ApiCallBase
{
    public final TaskSource callback;
    public final PgnWriter request;
    public final ExceptionMapper resolver;

    @Override
    public final boolean autoResolvesMissingFeatures(final ClientConnection connection) {
        // Reads the same flag the constructor requires to be false, so for an adapter that was
        // built successfully this is false unless the flag changes afterwards.
        return this.request.dirty;
    }

    @Override
    public final ApiFeature[] getRequiredFeatures(final ClientConnection connection) {
        // The request's data is cast to a feature array; any other type stored there fails here
        // with ClassCastException.
        return (ApiFeature[]) this.request.data;
    }

    @Override
    public final void failWithStatus(final Status status) {
        // Dereferences resolver, so a null resolver fails with NullPointerException before any
        // exception is built.
        this.resolver.getClass();
        ApiException apiException;
        if (status.d != null) {
            apiException = new ResolvableApiException(status);
        }
        else {
            apiException = new ApiException(status);
        }
        this.callback.setException(apiException);
    }

    @Override
    public final void failWithException(final Exception ex) {
        this.callback.setException(ex);
    }

    @Override
    public final void execute(final ClientConnection connection) {
        try {
            this.request.writeAndDispatch(connection.client, this.callback);
        }
        catch (RuntimeException ex2) {
            this.callback.setException(ex2);
        }
        catch (Exception ex) {
            // a dead remote object is passed on unchanged; other remote failures become a status
            if (ex instanceof RemoteException && !(ex instanceof DeadObjectException)) {
                this.failWithStatus(statusFromRemote((RemoteException) ex));
                return;
            }
            // The checked exception is thrown as itself, not wrapped, so callers see its real type
            // even though execute declares no checked exceptions.
            throw ApiCallAdapter.<RuntimeException>rethrow(ex);
        }
    }

    @Override
    public final void trackResult(final PreferencesHolder preferencesHolder, final boolean b) {
        final TaskSource source = this.callback;
        ((Map)preferencesHolder.extra).put(source, b);
        final UciEngine task = source.task;
        final PreferencesHolder preferencesHolder2 = new PreferencesHolder(preferencesHolder, source, 14, false);
        task.getClass();
        final ThreadDispatcher dispatcher = TaskExecutors.DEFAULT;
        final MoveCallback moveCallback = new MoveCallback(dispatcher, preferencesHolder2);
        final PgnWriter reader = (PgnWriter) task.reader;
        // The deque is created lazily inside the lock on reader.data, so concurrent callers cannot
        // each install their own queue and lose a callback.
        synchronized (reader.data) {
            if ((ArrayDeque) reader.pending == null) {
                reader.pending = new ArrayDeque();
            }
            ((ArrayDeque) reader.pending).add(moveCallback);
        }
        task.notifyCompletion();
    }

    public ApiCallAdapter(final PgnWriter request, final TaskSource callback, final ExceptionMapper resolver) {
        super(2);
        this.callback = callback;
        this.request = request;
        this.resolver = resolver;
        // A request flagged dirty is rejected: construction ends in an exception, either from
        // Checks.illegalArgument or from the throw null after it.
        if (request.dirty) {
            Checks.illegalArgument("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
            throw null;
        }
    }

    // throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(ex).
        throw (T) thrown;
    }
}
