package feedback;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the feedback server, which can't be had here. JDK only: HTTPS for feedback.example
 * on this machine's port 443, with a certificate that keytool makes on the first start. POST
 * /v2/add/qa stores the JSON feedback as one line in a file and answers {"ret":0,"data":...};
 * a missing or blank qa_desc gets {"ret":1,...}; any other path gets 404.
 * Run: java -cp target/classes feedback.FeedbackServer [feedback file] [key store]
 */
public class FeedbackServer {
  public static final String PASSWORD = "feedback";
  static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";
  static final Pattern MEMBER = Pattern.compile(STRING + "\\s*:\\s*(?:" + STRING + "|[^,}\\s]+)");

  public static void main(String[] args) throws Exception {
    Path file = Paths.get(args.length > 0 ? args[0] : "target/feedback.txt");
    start(file, Paths.get(args.length > 1 ? args[1] : "target/feedback.p12"));
    System.out.println("feedback stand-in on https://feedback.example/, storing into " + file);
  }

  public static HttpsServer start(Path file, Path store) throws Exception {
    if (!Files.exists(store)) {
      Process keytool = new ProcessBuilder(
          Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
          "-alias", "feedback", "-keyalg", "RSA", "-dname", "CN=feedback.example",
          "-ext", "SAN=dns:feedback.example", "-validity", "3650", "-storetype", "PKCS12",
          "-keystore", store.toString(), "-storepass", PASSWORD).inheritIO().start();
      if (keytool.waitFor() != 0) {
        throw new IllegalStateException("keytool could not make " + store);
      }
    }
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(store)) {
      keys.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory keyManagers =
        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, PASSWORD.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keyManagers.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", exchange -> {
      String reply = null;
      if ("POST".equals(exchange.getRequestMethod())
          && "/v2/add/qa".equals(exchange.getRequestURI().getPath())) {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String desc = stringMember(body, "qa_desc");
        if (desc == null || desc.trim().isEmpty()) {
          reply = "{\"ret\":1,\"msg\":\"qa_desc is required\"}";
        } else {
          // Line breaks between JSON tokens mean nothing, and inside strings they are escaped.
          Files.write(file, (body.replaceAll("[\r\n]", " ") + "\n").getBytes(StandardCharsets.UTF_8),
              StandardOpenOption.CREATE, StandardOpenOption.APPEND);
          reply = "{\"ret\":0,\"data\":\"感谢反馈，已收到" + Files.readAllLines(file).size() + "条\"}";
        }
      }
      if (reply == null) {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
      }
      byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("content-type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    return server;
  }

  /** The unescaped text of a flat JSON object's string member, or null without one. */
  static String stringMember(String json, String name) {
    Matcher member = MEMBER.matcher(json);
    while (member.find()) {
      if (name.equals(unescape(member.group(1))) && member.group(2) != null) {
        return unescape(member.group(2));
      }
    }
    return null;
  }

  static String unescape(String text) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\') {
        c = text.charAt(++i);
        if (c == 'u') {
          c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
          i += 4;
        } else if ("bfnrt".indexOf(c) >= 0) {
          c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
        }
      }
      out.append(c);
    }
    return out.toString();
  }
}
