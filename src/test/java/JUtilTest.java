/*
 * Tests JUtil through its public methods: the progress window, the screen size, sleeping and HTTP
 * fetches. The progress test finds the window among the live AWT frames and paints it into an
 * offscreen image to read the bar's pixels. The web test starts an HttpServer on the loopback
 * address with an ephemeral port and queries both that server and a port with nothing bound to it.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class JUtilTest {

  private final JUtil m_util = new JUtil();

  /**
   * Keeps only visible ProgressBar frames, so windows hidden by earlier calls are not counted.
   */
  private static List<Frame> shown() {
    List<Frame> frames = new ArrayList<Frame>();
    for (Frame f : Frame.getFrames()) {
      if (f instanceof ProgressBar && f.isVisible()) {
        frames.add(f);
      }
    }
    return frames;
  }

  /**
   * Returns the RGB value at column x on the middle row (y=25), with alpha masked off; x must be
   * below 200.
   */
  private static int pixel(Frame f, int x) {
    BufferedImage img = new BufferedImage(200, 50, BufferedImage.TYPE_INT_RGB);
    f.paint(img.getGraphics());
    return img.getRGB(x, 25) & 0xFFFFFF;
  }

  @Test
  public void progressWindow() {
    m_util.showProgress("Working", 200, 50);
    // A second show while a window is open must be ignored, leaving one window with the first
    // title and size.
    m_util.showProgress("Other", 300, 80);
    assertEquals(1, shown().size());
    Frame f = shown().get(0);
    assertEquals("Working", f.getTitle());
    assertEquals(200, f.getWidth());
    assertEquals(50, f.getHeight());
    // The window is centred: on a 1920-pixel-wide screen, 960 - 100 gives x = 860.
    assertEquals(m_util.getScreenWidth() / 2 - 100, f.getX());
    assertEquals(m_util.getScreenHeight() / 2 - 25, f.getY());
    m_util.setFillColor(0xFF0000);
    for (int i = 0; i < 3; i++) {
      m_util.updateProgress();
    }
    // Each update fills a tenth of the width: three updates on 200 pixels fill columns 0 to 59, so
    // column 60 stays black.
    assertEquals(0xFF0000, pixel(f, 59));
    assertEquals(0, pixel(f, 60));
    for (int i = 3; i < 10; i++) {
      m_util.updateProgress();
    }
    assertEquals(0xFF0000, pixel(f, 199));
    // An eleventh update, after the bar is full, empties the bar again.
    m_util.updateProgress();
    assertEquals(0, pixel(f, 0));
    m_util.hideProgress();
    assertTrue(shown().isEmpty());
    m_util.showProgress("Again", 200, 50);
    assertNotSame(f, shown().get(0));
    m_util.hideProgress();
  }

  @Test
  public void screenSize() {
    DisplayMode mode = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
        .getDisplayMode();
    assertEquals(mode.getWidth(), m_util.getScreenWidth());
    assertEquals(mode.getHeight(), m_util.getScreenHeight());
  }

  @Test
  public void pause() {
    long start = System.nanoTime();
    m_util.gosleep(100);
    // 100 ms is 100,000,000 ns.
    assertTrue(System.nanoTime() - start >= 100000000L);
  }

  private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
    ex.getResponseHeaders().add("Content-Type", "text/html");
    ex.sendResponseHeaders(code, body.length());
    ex.getResponseBody().write(body.getBytes());
    ex.close();
  }

  @Test
  public void webPages() throws Exception {
    InetAddress lo = InetAddress.getLoopbackAddress();
    HttpServer server = HttpServer.create(new InetSocketAddress(lo, 0), 0);
    server.createContext("/page", ex -> reply(ex, 200, "hello\npage\n"));
    server.createContext("/moved", ex -> {
      ex.getResponseHeaders().add("Location", "/page");
      reply(ex, 302, "");
    });
    server.start();
    // Binding port 0 and then closing the socket leaves a port number with no listener, for the
    // failure cases.
    ServerSocket free = new ServerSocket(0, 1, lo);
    String dead = "http://127.0.0.1:" + free.getLocalPort() + "/";
    free.close();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      assertEquals(200, m_util.getWebPageResponse(base + "/page", false));
      assertEquals(404, m_util.getWebPageResponse(base + "/missing", true));
      // Without following redirects the 302 is returned; with following, the 200 from /page.
      assertEquals(302, m_util.getWebPageResponse(base + "/moved", false));
      assertEquals(200, m_util.getWebPageResponse(base + "/moved", true));
      // A failed connection reports status 999, and getWebPage returns an empty string.
      assertEquals(999, m_util.getWebPageResponse(dead, true));
      assertEquals("hello\npage\n", m_util.getWebPage(base + "/page"));
      assertEquals("", m_util.getWebPage(dead));
    } finally {
      server.stop(0);
    }
  }
}
