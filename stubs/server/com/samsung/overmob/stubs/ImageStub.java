package com.samsung.overmob.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the image hosts (cdn.example, catalog.example): any path gets one of the PNGs in
 * stubs/data/feeds/images, the one named like the path's file if there is one, otherwise one
 * picked from the path, so the same URL always gets the same image. Product manuals
 * (/manuali/<name>.pdf) are served from stubs/data/feeds/manuali.
 */
public class ImageStub implements HttpHandler {

    private static final File IMAGES = new File(FeedStub.DATA, "images");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File manual = new File(FeedStub.DATA, path);
        if (path.startsWith("/manuali/") && !path.contains("..") && manual.isFile()) {
            StubServers.send(ex, 200, "application/pdf", Files.readAllBytes(manual.toPath()));
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.indexOf('.') > 0)
            name = name.substring(0, name.indexOf('.'));
        File image = new File(IMAGES, name + ".png");
        if (name.isEmpty() || !image.isFile()) {
            String[] all = IMAGES.list();
            Arrays.sort(all);
            image = new File(IMAGES, all[Math.abs(path.hashCode() % all.length)]);
        }
        StubServers.send(ex, 200, "image/png", Files.readAllBytes(image.toPath()));
    }
}
