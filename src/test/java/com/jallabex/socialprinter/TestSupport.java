package com.jallabex.socialprinter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: an HTTP server on a free port, taps and waiting on the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /** An HTTP server on a free port of this machine; add its paths with route. */
    static HttpServer server() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return server;
    }

    /** Serves the body at exactly this path; other paths under it answer 404. */
    static void route(HttpServer server, String path, Object body) throws IOException {
        final byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8");
        server.createContext(path, exchange -> {
            boolean bKnown = exchange.getRequestURI().getPath().equals(path);
            exchange.sendResponseHeaders(bKnown ? 200 : 404, bKnown ? bytes.length : -1);
            if (bKnown)
                exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static byte[] bytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** The list position of the preference row of this kind whose title reads so, or -1. */
    static int findRow(ListView list, Class<?> kind, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!kind.isInstance(adapter.getItem(i)))
                continue;
            TextView tv = (TextView) rowView(list, i).findViewById(R.id.pref_title);
            if (tv != null && title.equals(tv.getText().toString().trim()))
                return i;
        }
        return -1;
    }

    static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, Class<?> kind, String title) {
        int position = findRow(list, kind, title);
        if (position < 0)
            throw new AssertionError("no row " + title);
        list.performItemClick(rowView(list, position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** A press and release on the view, as a finger would make it. */
    static void tap(View view) {
        long t = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, and lets other threads work, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
