/*
 * Runs the dumbass sketch end to end under JUnit: one shared sketch is started once on its own
 * animation thread, and every test reads or changes its live fields. Tests that change particles
 * first stop the loop between frames, then step single frames with redraw, and the After hook
 * restarts looping for the next test. Mouse input is posted as events and checked once frameCount
 * moves on. Private Processing and Minim fields are read by reflection to find shape positions and
 * the audio thread.
 */
import static org.junit.Assert.*;

import ddf.minim.AudioPlayer;
import ddf.minim.AudioSource;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import processing.core.PApplet;
import processing.core.PMatrix2D;
import processing.core.PShape;
import processing.core.PVector;
import processing.event.MouseEvent;

public class dumbassTest {
  static dumbass s = new dumbass();

  @BeforeClass
  public static void start() throws Exception {
    PApplet.runSketch(new String[] {"dumbass"}, s);
    // Passing frame 2 means setup has finished and draw has run, so sprite, player and ps are
    // populated.
    waitFor(() -> s.frameCount > 2);
  }

  static void waitFor(Callable<Boolean> c) throws Exception {
    // Polls every 20 ms and fails after 1000 tries, about 20 seconds.
    for(int i = 0; !c.call(); i++){
      assertTrue("timed out", i < 1000);
      Thread.sleep(20);
    }
  }

  //stops the animation thread between frames, so the test owns the particles
  static void pause() throws Exception {
    s.noLoop();
    Field inside = PApplet.class.getDeclaredField("insideDraw");
    inside.setAccessible(true);
    // Gives a frame that was already starting time to enter draw, so the insideDraw check below
    // cannot pass just before it begins.
    Thread.sleep(50);
    waitFor(() -> !inside.getBoolean(s));
  }

  @After
  public void resume() {
    s.loop();
  }

  /**
   * The shape matrix's m02 and m12 are its translation, so they give the particle's drawn x and y.
   */
  static PMatrix2D place(dumbass.Particle p) throws Exception {
    Field f = PShape.class.getDeclaredField("matrix");
    f.setAccessible(true);
    return (PMatrix2D) f.get(p.getShape());
  }

  @Test
  public void startLoadsEverything() {
    assertEquals(800, s.width);
    assertEquals(800, s.height);
    assertTrue(s.sprite.width > 0);
    assertTrue(s.player.isPlaying());
    assertEquals(10, s.ps.particles.size());
    assertEquals(6, s.nums.length);
    for(int n : s.nums){
      assertTrue(n >= 0 && n < 1300);
    }
  }

  @Test
  public void deadParticlesAreRebornAtTheMouse() throws Exception {
    pause();
    dumbass.Particle dead = s.ps.particles.get(0), live = s.ps.particles.get(1);
    dead.lifespan = -1;
    live.lifespan = 100;
    // One update adds gravity to velocity and then moves by the new velocity, so this predicts the
    // live particle's next position.
    PVector v = live.velocity.copy().add(live.gravity);
    float x = place(live).m02 + v.x, y = place(live).m12 + v.y;
    s.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, 123, 456, 0, 0));
    int f = s.frameCount;
    s.redraw();
    waitFor(() -> s.frameCount > f);
    assertEquals(255, dead.lifespan, 0);
    assertEquals(123, place(dead).m02, 0.001);
    assertEquals(456, place(dead).m12, 0.001);
    // Each frame takes 1 from lifespan: 100 becomes 99.
    assertEquals(99, live.lifespan, 0);
    assertEquals(v, live.velocity);
    assertEquals(x, place(live).m02, 0.001);
    assertEquals(y, place(live).m12, 0.001);
  }

  @Test
  public void clickRestartsSongAndParticles() throws Exception {
    AudioPlayer old = s.player;
    dumbass.ParticleSystem oldPs = s.ps;
    waitFor(() -> old.position() > 1000);
    int f = s.frameCount;
    s.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 10, 10, PApplet.LEFT, 1));
    waitFor(() -> s.frameCount > f + 1); //the press is handled at the end of a frame
    assertFalse(old.isPlaying());
    assertTrue(old.position() < 500); //rewound, give or take the buffer Minim is still reading
    Field out = AudioSource.class.getDeclaredField("stream");
    out.setAccessible(true);
    Thread line = (Thread) out.get(old);
    waitFor(() -> !line.isAlive()); //the old player is closed, not left running paused
    assertTrue(s.player.isPlaying());
    assertNotSame(oldPs, s.ps);
  }

  @Test
  public void particleRules() throws Exception {
    pause();
    dumbass.Particle p = s.ps.particles.get(2);
    p.lifespan = 0;
    // Zero still counts as alive; only a negative lifespan is dead.
    assertFalse(p.isDead());
    p.lifespan = -0.5f;
    assertTrue(p.isDead());

    p.lifespan = 10;
    p.velocity = new PVector(1, 1);
    p.update();
    assertEquals(9, p.lifespan, 0);
    // Gravity adds 0.1 to y: (1, 1) becomes (1, 1.1).
    assertEquals(new PVector(1, 1.1f), p.velocity);

    float low = 9, high = 0;
    for(int i = 0; i < 50; i++){
      p.rebirth(0, 0);
      assertEquals(255, p.lifespan, 0);
      low = Math.min(low, p.velocity.mag());
      high = Math.max(high, p.velocity.mag());
    }
    // Reborn speeds must lie between 2 and 2.5 and must vary across 50 draws, which shows they are
    // random.
    assertTrue(low >= 1.999f && high <= 2.5001f && high - low > 0.05f);
  }
}
