package com.valvora.BSPBooks.solr;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;

/**
 * Starts Solr on 127.0.0.1 at the port it is given, with the solr home in home/ and its core
 * collection5, and loads profiles.json into it through Solr's own update handler. It exits with an
 * error when the core or the load fails; else Solr runs until the process is stopped.
 */
public class StartSolr {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        System.setProperty("solr.log.dir", "target/logs");
        JettySolrRunner solr = new JettySolrRunner(Path.of("home").toAbsolutePath().toString(),
                JettyConfig.builder().setPort(port).setContext("/solr").build());
        solr.start();
        if (!solr.getCoreContainer().getCoreInitFailures().isEmpty()) {
            fail(solr, "collection5 failed to load: " + solr.getCoreContainer().getCoreInitFailures());
        }
        String base = "http://127.0.0.1:" + port + "/";
        HttpURLConnection update = (HttpURLConnection) new URL(base + "solr/collection5/update?commit=true").openConnection();
        update.setDoOutput(true);
        update.setRequestProperty("Content-Type", "application/json");
        Files.copy(Path.of("profiles.json"), update.getOutputStream());
        if (update.getResponseCode() != 200) {
            fail(solr, "loading profiles.json failed: HTTP " + update.getResponseCode());
        }
        System.out.println("Solr is ready; SolrPath=" + base);
    }

    private static void fail(JettySolrRunner solr, String message) throws Exception {
        System.err.println(message);
        solr.stop();
        System.exit(1);
    }
}
