package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.talviro.chess.eboard.chessnut.ChessnutType;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.HomeFragment;
import com.talviro.chessdojo.ui.review.ReviewFragment;
import com.talviro.util.Optional;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public final class FragmentRunnable implements Runnable {

    public final int kind;
    public final Object payload;

    public FragmentRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Activity activity = (Activity) this.payload;
                if (activity.isFinishing()) {
                    return;
                }
                Handler handler = RecreateHelper.mainHandler;
                Method executeAppTransitionMethod = RecreateHelper.relaunchMethod;
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 28) {
                    activity.recreate();
                    return;
                }
                if (((sdk != 26 && sdk != 27) || executeAppTransitionMethod != null) && (RecreateHelper.performStopThreeArgs != null || RecreateHelper.performStopTwoArgs != null)) {
                    try {
                        Object mToken = RecreateHelper.tokenField.get(activity);
                        if (mToken != null) {
                            Object mActivityThread = RecreateHelper.mainThreadField.get(activity);
                            if (mActivityThread != null) {
                                Application application = activity.getApplication();
                                RecreateCallbacks callbacks = new RecreateCallbacks(activity);
                                application.registerActivityLifecycleCallbacks(callbacks);

                                handler.post(new PairRunnable(callbacks, 2, mToken));

                                boolean sessionExists = sdk == 26 || sdk == 27;

                                try {
                                    if (sessionExists) {
                                        executeAppTransitionMethod.invoke(mActivityThread, mToken, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    handler.post(new PairRunnable(application, 3, callbacks));
                                }
                                return;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                activity.recreate();
                return;
            }

            case 1: {
                ((CarouselLayoutManager) this.payload).l0(); return;
            }

            case 2: {
                ChessLinkDriver driver = (ChessLinkDriver) this.payload;
                Log.i("", "sendVersion");
                BleUartManager transport = driver.transport;
                byte[] out = {(byte) 0x56};
                ByteBuffer buff = ByteBuffer.allocate(3);
                buff.put(BitUtils.encodeByte(out[0]));
                byte[] hexChars = Integer.toHexString(out[0]).getBytes();
                int i = 0;
                for (int j = hexChars.length; i < j; i++) {
                    buff.put(BitUtils.encodeByte(hexChars[i]));
                }
                transport.write(buff.array());
                return;
            }

            case 3: {
                ClientHandler h = (ClientHandler) this.payload;
                UriUtils.showMessage(h.context, R.string.turn_off_chessnut_vision);
                return;
            }

            case 4: {
                LedTimerTask b = (LedTimerTask) this.payload;
                UUID SERVICE_UUID = ChessnutBoardController.SERVICE_UUID;
                Log.i("", "requestBatteryStatus");
                ChessnutBoardController ct = (ChessnutBoardController) b.target;
                Optional b2 = ct.mode;
                BleUartManager transport2 = ct.connection;
                if (!b2.isPresent() || ct.mode.get() == ChessnutType.CHESSNUT_REGULAR) {
                    transport2.write(new byte[]{});
                }
                if (!ct.mode.isPresent()) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException unused) {
                    }
                }
                if (!ct.mode.isPresent() || ct.mode.get() == ChessnutType.CHESSNUT_MOVE) {
                    transport2.write(new byte[]{});
                    return;
                }
                return;
            }

            case 5: {
                ((AnimationHolder) this.payload).setRunning(true); return;
            }

            case 6: {
                ((MenuActivity) this.payload).invalidateOptionsMenu(); return;
            }

            case 7: {
                OnDrawExecutor onDrawExecutor = (OnDrawExecutor) this.payload;
                Runnable runnable = onDrawExecutor.pending;
                if (runnable != null) {
                    runnable.run();
                    onDrawExecutor.pending = null;
                    return;
                }
                return;
            }

            case 8: {
                DeferredAction.runPending((DeferredAction) this.payload);
                return;
            }

            case 9: {
                BoardDriver bluetoothHandler = (BoardDriver) this.payload;
                if (bluetoothHandler.transport != null) {
                    Log.i(BoardDriver.TAG, "sendTrademark");
                    bluetoothHandler.transport.write(new byte[]{(byte) 0x47});
                }
                return;
            }

            case 10: {
                BleBoardDriver h = (BleBoardDriver) this.payload;
                Log.i("", "sendTrademark");
                BleUartManager transport = h.transport;
                if (transport != null) {
                    transport.write(new byte[]{(byte) 0x47});
                }
                return;
            }

            case 11: {
                ViewPresenter viewPresenter = (ViewPresenter) this.payload;
                boolean popupShowing = viewPresenter.autoCompleteView.isPopupShowing();
                viewPresenter.setPopupShowing(popupShowing);
                viewPresenter.popupShowing = popupShowing;
                return;
            }

            case 12: {
                FontMetadataLoader loader = (FontMetadataLoader) this.payload;
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    FontResult fontResult = loader.retrieveFontInfo();
                    int resultCode = fontResult.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    DataHolder repo;
                    try {
                        int traceDepth = TraceState.depth;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontHelper fontHelper = loader.fontHelper;
                        Context ctx = loader.context;
                        fontHelper.getClass();
                        FontResult[] fonts = {fontResult};
                        CollectionsBase impl = TypefaceFactory.impl;
                        ExportFile.beginTrace("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = impl.createFromFontInfo(ctx, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }

                        MappedByteBuffer buffer = ContentWriter.mapFile(loader.context, fontResult.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            FontMetadata metadata = CompatUtils.createMetadata(buffer);
                            repo = new DataHolder(typeface, metadata);
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }

                    synchronized (loader.lock) {
                        UriUtils callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    loader.cleanUp();
                } catch (Throwable error) {
                    synchronized (loader.lock) {
                        UriUtils callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            }

            case 13: {
                ActivityHost componentActivity = (ActivityHost) this.payload;
                componentActivity.viewOwner.savedStateController.performRestore(componentActivity.savedState);
                componentActivity.savedState = null;
                return;
            }

            case 14: {
                ArrayList arrayList = ((ObserverGroup) this.payload).observers;
                int size = arrayList.size();
                int j = 0;
                while (j < size) {
                    Object obj = arrayList.get(j);
                    j++;
                    ((StateObserver) obj).getClass();
                }
                return;
            }

            case 15: {
                ((HomeFragment) this.payload).syncClockSide(); return;
            }

            case 16: {
                BleUartManager transport = ((ClockDriver) this.payload).transport;
                Log.i("", "sendBoardUpdates");
                try {
                    transport.write("".getBytes());
                    Thread.sleep(20L);
                    Log.i("", "sendBoard");
                    transport.write("".getBytes());
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }

            case 17: {
                LedTimerTask b = (LedTimerTask) this.payload;
                UUID uuid = ClockDriver.SERVICE_UUID;
                Log.i("", "requestBatteryStatus");
                ClockDriver goClock = (ClockDriver) b.target;
                goClock.transport.write("".getBytes());
                return;
            }

            case 18: {
                PickerPresenter chipGroup = ((MaterialTimePicker) this.payload).y0;
                if (chipGroup instanceof com.google.android.material.timepicker.g) {
                    ((com.google.android.material.timepicker.g) chipGroup).e();
                    return;
                }
                return;
            }

            case 19: {
                DelayedMove m = (DelayedMove) ((LedTimerTask) this.payload).target;
                GameEventHandler gh = (GameEventHandler) m.handler;
                gh.onMoveMade((ChessMove) m.move);
                return;
            }

            case 20: {
                EngineCallbackHandler handler = (EngineCallbackHandler) this.payload;
                BackCallbackHelper helper = (BackCallbackHelper) handler.backHelper;
                if (helper != null) {
                    helper.register((BackCallbackOwner) handler.backOwner, (View) handler.decorView, true);
                    return;
                }
                return;
            }

            case 21: {
                AppLifecycleOwner owner = (AppLifecycleOwner) this.payload;
                LifecycleTracker registry = owner.registry;
                if (owner.resumedCount == 0) {
                    owner.pauseSent = true;
                    registry.handleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.startedCount == 0 && owner.pauseSent) {
                    registry.handleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                    return;
                }
                return;
            }

            case 22: {
                ((UpdateTask) this.payload).execute(); return;
            }

            case 23: {
                // Scroll the move list so that the selected move is visible
                ReviewFragment fragment = (ReviewFragment) this.payload;
                if (fragment.selectedMoveOffset >= 0) {
                    Layout layout = fragment.moveListText.getLayout();
                    if (layout != null && fragment.moveListText.getText() != null
                            && fragment.selectedMoveOffset < fragment.moveListText.getText().length()) {
                        int lineTop = layout.getLineTop(layout.getLineForOffset(fragment.selectedMoveOffset));
                        NestedScrollView scrollView = fragment.scrollView;
                        scrollView.v(0 - scrollView.getScrollX(), lineTop - scrollView.getScrollY(), false);
                    }
                } else {
                    NestedScrollView scrollView = fragment.scrollView;
                    scrollView.v(0 - scrollView.getScrollX(), 0 - scrollView.getScrollY(), false);
                }
                return;
            }

            case 24: {
                SettleTask task = (SettleTask) this.payload;
                task.posted = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) task.behavior;
                DragHelper viewDragHelper = sideSheetBehavior.j;
                if (viewDragHelper != null && viewDragHelper.continueSettling()) {
                    task.settle(task.targetState);
                    return;
                } else if (sideSheetBehavior.i == 2) {
                    sideSheetBehavior.x(task.targetState);
                    return;
                }
                return;
            }

            case 25: {
                ((TextInputLayout) this.payload).e.requestLayout(); return;
            }

            case 26: {
                View view = (View) this.payload;
                InputMethodManager inputMethodManager = (InputMethodManager) CompatUtils.getSystemService(view.getContext(), InputMethodManager.class);
                inputMethodManager.showSoftInput(view, 1);
                return;
            }

            default: {
                DataHolder holder = (DataHolder) this.payload;
                EventStore store = (EventStore) holder.store;
                store.execute(new IndexedRunnable(7, holder));
            }
        }
    }
}
