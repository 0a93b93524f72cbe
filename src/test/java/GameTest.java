/*
 * Starts the real Game MIDlet once in headless MicroEmulator and drives the shared GameCanvas with
 * key presses, paints into an offscreen image and reads of the SoundManager states. The canvas,
 * the sounds and the MIDlet persist across tests. Name-ascending order makes zExitEndsTheMidlet
 * run last, since it ends the MIDlet. The helpers poll in 10 ms steps for up to 400 rounds so the
 * game thread can catch up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * 在MicroEmulator的无界面模式中运行真实的MIDlet，按游戏的各项功能测试。
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

  private static Game game;
  private static GameCanvas canvas;
  /**
   * Read once in start(), right after launch, because the GameCanvas constructor is what plays the
   * logo sound.
   */
  private static byte logoAtStart;                           //启动时Logo声音状态
  private static boolean heard;                              //开桥声音播放过
  private static boolean sparks;                             //画出过火花

  @BeforeClass
  public static void start() throws Exception {
    Headless.main(new String[] {"--usesystemclassloader", "Game"});
    game = (Game) MIDletBridge.getCurrentMIDlet();
    logoAtStart = state(3);
    canvas = (GameCanvas) current(GameCanvas.class);
  }

  @Before
  public void level1() {
    canvas.loadLevel(0);
  }

  @Test
  public void startShowsLevel1AndPlaysLogo() {
    assertEquals(1, logoAtStart);
    Image image = Image.createImage(176, 176);
    canvas.paint(image.getGraphics());
    assertEquals(0xE02020, pixel(image, 8, 7 * 16 + 8));       //起点(0,0)上的玩家
    // pixel adds the screen origin, so this samples the middle of the switch tile, whose top-left
    // is drawn at (3*16, 3*6 + 7*16).
    assertEquals(0x2060E0, pixel(image, 3 * 16 + 8, 3 * 6 + 7 * 16 + 8)); //机关(3,0)
    assertEquals(0xFFFFFF, pixel(image, 2 * 16 + 2 * 6 + 8, 2 * 6 + 5 * 16 + 8)); //桥位(2,2)为空
  }

  @Test
  public void moveAndFallRestartsTheLevel() {
    keys("R");
    assertEquals(1, state(4));                               //移动
    // After R the player is at (1,0), and row 1 of the first level is empty at column 1.
    keys("U");                                               //(1,1)为空
    assertEquals(1, state(9));                               //错误
    keys("RRR");                                             //从起点走到机关
    assertEquals(1, state(6));
    canvas.loadLevel(0);
    keys("RD");                                              //走出棋盘也重新开始
    keys("RRR");
    assertEquals(1, state(6));
  }

  @Test
  public void switchOpensBridgeWithSparks() throws Exception {
    keys("RRR");
    assertEquals(1, state(6));                               //触及机关
    waitForBridge(2, 2);
    assertTrue(heard);
    assertTrue(sparks);
    // The switch is now inactive, so stepping off it and back on sets state 4 (move) and leaves
    // state 6 at 0.
    keys("LR");                                              //机关已开启：只是移动
    assertEquals(1, state(4));
    assertEquals(0, state(6));
    keys("LUU");                                             //走上桥
    assertEquals(1, state(4));
  }

  @Test
  public void fallWhileBridgeOpensStartsItAfresh() throws Exception {
    keys("RRR");
    // Half a second is shorter than the bridge takes to open, so (2,2) is still 0; the fall
    // reloads the level and places the bridge effect again.
    Thread.sleep(500);                                       //桥开启到一半
    keys("LUU");                                             //桥位仍为空：重新开始
    keys("RRR");
    waitForBridge(2, 2);
    assertTrue(heard);
  }

  @Test
  public void goalPassesToLevel2() throws Exception {
    keys("RRR");
    waitForBridge(2, 2);
    // From the switch this goes back to (2,0), up over the bridge to (2,3), then right to the goal
    // at (4,3).
    keys("LUUURR");
    assertEquals(1, state(2));                               //过关
    keys("L");                                               //过关效果期间按键等待
    assertEquals(1, state(2));
    boolean cleared = false;
    // Polls until the second level's start cell appears and records whether the goal cell was
    // cleared along the way.
    for (int i = 0; i < 400 && canvas.cells[0][1] != 1; i++) { //第2关起点(0,1)
      cleared |= canvas.cells[4][3] == 0;
      Thread.sleep(10);
    }
    assertTrue(cleared);                                     //终点被清除
    assertEquals(1, canvas.cells[0][1]);
  }

  @Test
  public void clearGameLeavesNameAndPlaysAgain() throws Exception {
    canvas.loadLevel(1);
    // From the second level's start (0,1) this walks to its switch at (1,3); the next moves cross
    // the bridge at (3,4) and reach the goal at (5,6).
    keys("RRRUULL");
    waitForBridge(3, 4);
    keys("RRUUURR");
    HighScoreForm form = (HighScoreForm) current(HighScoreForm.class);
    assertTrue(game.scoreForm == form && canvas.enteringName);
    assertEquals(1, state(5));                               //通关
    game.pauseApp();                                         //留名时暂停也能回到游戏
    form.commandAction(null, form);                          //确定、取消相同
    current(GameCanvas.class);
    assertFalse(canvas.canResume);
    assertEquals(1, canvas.cells[0][0]);                     //第1关起点
  }

  @Test
  public void pauseStandsStillUntilAKey() throws Exception {
    keys("RRR");
    game.pauseApp();
    Thread.sleep(2000);
    assertEquals(0, canvas.cells[2][2]);                     //桥不再开启
    game.startApp();
    // If the pause did not swallow this key, the player would step from (3,0) onto empty (4,0) and
    // restart the level, and the bridge would never open.
    keys("R");                                               //只继续游戏，不会走到(4,0)
    waitForBridge(2, 2);
  }

  @Test
  public void soundsStopEachOtherAndReplay() throws Exception {
    SoundManager sounds = Globals.soundManager;
    sounds.playOver();
    sounds.playMove();
    assertEquals(0, state(2));
    assertEquals(1, state(4));
    sounds.playCuowu();
    sounds.playPass();
    assertEquals(1, state(9));                               //错误声音不被停止
    assertEquals(0, state(4));
    Thread.sleep(1000);                                      //播放结束
    assertEquals(0, state(5));
    sounds.playPass();
    assertEquals(1, state(5));
    SoundManager.enabled = false;
    try {
      sounds.playMove();
      assertEquals(0, state(4));
    } finally {
      SoundManager.enabled = true;
    }
  }

  // 最后运行：退出结束MIDlet
  @Test
  public void zExitEndsTheMidlet() throws Exception {
    canvas.commandAction(null, canvas);
    assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    // 300 ms is longer than the loop's 80 ms sleep, so the game loop has seen running as false and
    // returned.
    Thread.sleep(300);
    for (Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext();) {
      StackTraceElement[] trace = (StackTraceElement[]) i.next();
      for (int j = 0; j < trace.length; j++) {
        assertFalse(trace[j].toString().startsWith("GameCanvas.run"));
      }
    }
  }

  /** 按键：R右、L左、U上、D下。 */
  private static void keys(String directions) {
    int[] actions = {Canvas.RIGHT, Canvas.LEFT, Canvas.UP, Canvas.DOWN};
    for (int i = 0; i < directions.length(); i++) {
      // getKeyCode turns the game action into a key code, which keyPressed maps back with
      // getGameAction; a letter outside RLUD gives index -1 and an exception.
      canvas.keyPressed(canvas.getKeyCode(actions["RLUD".indexOf(directions.charAt(i))]));
    }
  }

  private static byte state(int index) {
    Globals.soundManager.updateStates();
    return Globals.soundManager.states[index];
  }

  private static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, canvas.toScreenX(x), canvas.toScreenY(y), 1, 1);
    // Masks off alpha so results compare with plain 0xRRGGBB colours; x and y are board offsets
    // and get the same origin the drawing uses.
    return rgb[0] & 0xFFFFFF;
  }

  private static Displayable current(Class kind) throws InterruptedException {
    Displayable shown = null;
    for (int i = 0; i < 400 && !kind.isInstance(shown); i++) {
      Thread.sleep(10);
      shown = Display.getDisplay(game).getCurrent();
    }
    assertTrue(kind.isInstance(shown));
    return shown;
  }

  /** 一边画画布一边等到(col,row)成为桥(7)，记下开桥声音和火花。 */
  private static void waitForBridge(int col, int row) throws InterruptedException {
    Image image = Image.createImage(176, 176);
    heard = false;
    sparks = false;
    for (int i = 0; i < 400 && canvas.cells[col][row] != 7; i++) {
      canvas.paint(image.getGraphics());
      heard |= state(7) == 1;
      // Samples 4 px right of and 2 px above the top-left the canvas uses for this cell; 7 - row
      // equals rows - row - 1 with 8 rows.
      sparks |= pixel(image, col * 16 + row * 6 + 4, col * 6 + (7 - row) * 16 - 2) == 0xFFE000;
      Thread.sleep(10);
    }
    assertEquals(7, canvas.cells[col][row]);
  }
}
