package com.valritro.modsync;

import static com.valritro.modsync.TestServer.press;
import static com.valritro.modsync.TestServer.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.sun.net.httpserver.HttpServer;
import com.valritro.modsync.client.ModClient;
import com.valritro.modsync.client.UpdateChecker;
import com.valritro.modsync.client.UpdateScreen;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckerTest {

    private static final AtomicInteger requests = new AtomicInteger();
    private static HttpServer versionsServer;

    @BeforeAll
    static void serveTheVersionsFile(@TempDir Path gameDir) throws Exception {
        versionsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        versionsServer.createContext("/versions.json", exchange -> {
            requests.incrementAndGet();
            byte[] body = "{\"1.20-1.21.4\": \"1.9\", \"1.21.x\": \"2.1\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        versionsServer.start();
        System.setProperty("modsync.updateUrl", "http://127.0.0.1:" + versionsServer.getAddress().getPort() + "/versions.json");
        TestServer.start(gameDir);
    }

    @AfterAll
    static void stop() {
        versionsServer.stop(0);
    }

    private static void openTitleScreenAndWait(long millis) throws InterruptedException {
        Minecraft.getInstance().setScreenAndShow(new TitleScreen());
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !(screen() instanceof UpdateScreen); ) {
            Thread.sleep(20);
            Minecraft.getInstance().runTasks();
        }
    }

    @Test
    void aNewerVersionOpensTheUpdateScreenOnceAndDontAskAgainStopsTheRequests() throws Exception {
        openTitleScreenAndWait(5000);
        assertInstanceOf(UpdateScreen.class, screen());
        openTitleScreenAndWait(500);
        assertInstanceOf(TitleScreen.class, screen());
        assertEquals(1, requests.get());

        ModClient.setShownUpdateScreen(false); // a later launch
        openTitleScreenAndWait(5000);
        press("Don't ask again");
        ModClient.setShownUpdateScreen(false); // and the next
        openTitleScreenAndWait(500);
        assertInstanceOf(TitleScreen.class, screen());
        assertEquals(2, requests.get());
    }

    @Test
    void rangeFormsMatchAsDocumented() throws Exception {
        Method inRange = UpdateChecker.class.getDeclaredMethod("isVersionInRange", String.class, String.class);
        inRange.setAccessible(true);
        UpdateChecker checker = new UpdateChecker("http://127.0.0.1/unused");
        String[][] cases = {
                {"1.21.4", "1.21.x", "true"}, {"1.21", "1.21.*", "true"}, {"1.21.4", "1.21.+", "true"}, {"1.2", "1.21.x", "false"},
                {"1.20.5", "1.20.5+", "true"}, {"1.21", "1.20.5+", "true"}, {"1.20.4", "1.20.5+", "false"},
                {"1.20", "1.20-1.21.4", "true"}, {"1.21.4", "1.20-1.21.4", "true"}, {"1.21.5", "1.20-1.21.4", "false"},
                {"1.21", "1.20-1.21-1.22", "false"}, {"1.21.4", "1.21.3", "false"}, {"Snapshot", "snapshot", "true"}};
        for (String[] c : cases) {
            assertEquals(Boolean.parseBoolean(c[2]), inRange.invoke(checker, c[0], c[1]), c[0] + " in " + c[1]);
        }
    }
}
