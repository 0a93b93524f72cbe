/*
 * Runs a puzzle on a slanted grid: the constructor loads images and the first level, then starts a
 * thread that runs run() every 80 ms. keyPressed moves the player one cell and either restarts the
 * level on a fall, starts bridgeEffect on a switch or starts passEffect on the goal. The loop
 * repaints while an effect animates, loads the next level once passEffect has neither flag set,
 * and idles while paused or enteringName is set.
 */
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布类。斜网格上的关卡、玩家移动、机关开桥和过关。
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

  /*
   * 关卡数据：每关一行一个字符串，第一个为第0行(最下行)，字符按列。
   * '0'空、'1'地面、'2'机关、'3'终点、'P'起点(地面)、'B'桥位(空，机关开启后为7)
   */
  private static final String[][] LEVELS = {
    {"P11200", "001000", "00B000", "001130", "000000", "000000", "000000", "000000"},
    {"000000", "P11100", "000100", "021100", "000B00", "000100", "000113", "000000"}
  };
  /**
   * Every level must hold rows strings of COLS characters each, because loadLevel indexes them
   * without checks.
   */
  private static final int COLS = 6;                         //列数
  private static final int ORIGIN_X = 19;                    //棋盘原点在屏幕上的位置
  private static final int ORIGIN_Y = 9;

  /**
   * Static so that the static pause() can set it; while it is true, run() neither repaints nor
   * advances and keyPressed swallows the next key.
   */
  private static boolean paused = false;                     //暂停

  private Game midlet;
  private Display display;
  private boolean running = true;                            //游戏线程运行中

  int colStepX = 16;                                         //列、行在X和Y方向的步长
  int colStepY = 6;
  int rowStepX = 6;
  int rowStepY = 16;
  int rows = 8;                                              //行数
  int[][] cells = new int[COLS][rows];                       //单元格值[列][行]
  boolean repaintNeeded;                                     //需要重画
  boolean canResume;                                         //可以继续游戏
  boolean enteringName;                                      //正在留名
  Image[] effectImages = new Image[3];                       //效果帧图片，2为整块
  Image sparkImage1;                                         //火花图片
  Image sparkImage2;

  private Image[] tileImages = new Image[8];                 //按单元格值取的图片
  private Image playerImage;
  private int level;                                         //当前关卡
  private int playerCol;                                     //玩家所在列、行
  private int playerRow;
  private CellEffect bridgeEffect;                           //开桥效果
  private CellEffect passEffect;                             //过关效果

  public GameCanvas(Game midlet, Display display) {
    this.midlet = midlet;
    this.display = display;
    Globals.soundManager = new SoundManager();
    try {
      for (int i = 0; i < 3; i++) {
        effectImages[i] = Image.createImage("/images/effect" + i + ".png");
      }
      sparkImage1 = Image.createImage("/images/spark1.png");
      sparkImage2 = Image.createImage("/images/spark2.png");
      tileImages[1] = Image.createImage("/images/floor.png");
      tileImages[2] = Image.createImage("/images/switch.png");
      tileImages[3] = Image.createImage("/images/goal.png");
      // Bridge cells (value 7) reuse the whole-block effect frame, so this must come after the
      // loop that loads effectImages.
      tileImages[7] = effectImages[2];
      playerImage = Image.createImage("/images/player.png");
    } catch (IOException exception) {
      exception.printStackTrace();
    }
    // Both effects must exist before loadLevel, which places them.
    bridgeEffect = new CellEffect(this);
    passEffect = new CellEffect(this);
    loadLevel(0);
    addCommand(new Command("退出", Command.EXIT, 1));
    setCommandListener(this);
    display.setCurrent(this);
    new Thread(this).start();
    Globals.soundManager.playLogo();
  }

  //加载关卡，放置开桥和过关效果
  void loadLevel(int n) {
    level = n;
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < COLS; col++) {
        // 'P' becomes ground (1) and 'B' becomes empty (0) until the bridge opens; any other digit
        // is used as is, so '2' gives 2.
        char c = LEVELS[n][row].charAt(col);
        cells[col][row] = c == 'P' ? 1 : c == 'B' ? 0 : c - '0';
        if (c == 'P') {
          playerCol = col;
          playerRow = row;
        } else if (c == 'B') {
          // A reload of the same level places the effects again, so a fall while the bridge is
          // half open starts the bridge over.
          bridgeEffect.place(col, row, 0, 1);
        } else if (c == '3') {
          passEffect.place(col, row, 0, 0);
        }
      }
    }
    repaintNeeded = true;
  }

  //过关：加载下一关；最后一关后通关，留下大名
  private void levelPassed() {
    // The modulo wraps back to 0 after the last level, so level == 0 here means the game was
    // cleared: with two levels, (1 + 1) % 2 = 0.
    loadLevel((level + 1) % LEVELS.length);
    if (level == 0) {
      Globals.soundManager.playPass();
      enteringName = true;
      midlet.scoreForm = new HighScoreForm(display, this);
      display.setCurrent(midlet.scoreForm);
    }
  }

  int toScreenX(int x) {
    return ORIGIN_X + x;
  }

  int toScreenY(int y) {
    return ORIGIN_Y + y;
  }

  protected void paint(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    for (int col = 0; col < COLS; col++) {
      for (int row = 0; row < rows; row++) {
        if (cells[col][row] != 0) {
          drawAt(g, tileImages[cells[col][row]], col, row, 0);
        }
      }
    }
    drawAt(g, playerImage, playerCol, playerRow, 4);
    bridgeEffect.draw(g);
    passEffect.draw(g);
  }

  //在单元格的位置(与CellEffect.place相同)画图片，offset为向右下的偏移
  private void drawAt(Graphics g, Image image, int col, int row, int offset) {
    // For example the first level's switch at col 3, row 0 goes to x = 19 + 3*16 + 0*6 = 67 and y
    // = 9 + 3*6 + (8 - 0 - 1)*16 = 139; higher rows sit higher on screen.
    g.drawImage(image, toScreenX(col * colStepX + row * rowStepX + offset),
                toScreenY(col * colStepY + (rows - row - 1) * rowStepY + offset),
                Graphics.TOP | Graphics.LEFT);
  }

  protected void keyPressed(int keyCode) {
    // 暂停后的第一个按键只继续游戏
    if (paused) {
      paused = false;
      return;
    }
    // 过关效果开始后按键等待下一关
    if (!passEffect.active) {
      return;
    }
    int col = playerCol;
    int row = playerRow;
    switch (getGameAction(keyCode)) {
      // Row 0 is the bottom row, so UP increases the row index.
      case UP: row++; break;
      case DOWN: row--; break;
      case LEFT: col--; break;
      case RIGHT: col++; break;
      default: return;
    }
    // 走到空单元格或棋盘外：错误，本关重新开始
    if (col < 0 || col >= COLS || row < 0 || row >= rows || cells[col][row] == 0) {
      Globals.soundManager.playCuowu();
      loadLevel(level);
      return;
    }
    playerCol = col;
    playerRow = row;
    if (cells[col][row] == 2 && bridgeEffect.active) { //触及机关，开桥
      Globals.soundManager.playTouchOrgan();
      bridgeEffect.active = false;
      bridgeEffect.animating = true;
    } else if (cells[col][row] == 3) { //过关
      Globals.soundManager.playOver();
      passEffect.active = false;
      passEffect.animating = true;
    } else {
      Globals.soundManager.playMove();
    }
    repaintNeeded = true;
  }

  //游戏线程：留名结束后经由startApp继续；暂停或留名时等待，效果动画中或需要时重画
  public void run() {
    while (running) {
      if (canResume) {
        midlet.startApp();
      } else if (!paused && !enteringName) {
        // Both flags being false means a goal step cleared active and animating has since been
        // cleared, so the next level is loaded here on the game thread.
        if (!passEffect.active && !passEffect.animating) {
          levelPassed();
        }
        // Repaints on every tick while an effect animates, and otherwise only after something has
        // set repaintNeeded.
        if (repaintNeeded || bridgeEffect.animating || passEffect.animating) {
          repaintNeeded = false;
          repaint();
        }
      }
      try {
        Thread.sleep(80);
      } catch (InterruptedException exception) {
      }
    }
  }

  //留名结束后从第一关继续
  void resume() {
    // Leaves level and cells as levelPassed left them, which after a cleared game is the first
    // level.
    canResume = false;
    paused = false;
    repaintNeeded = true;
    display.setCurrent(this);
  }

  //暂停：游戏线程停住，直到按键或resume()
  static void pause() {
    paused = true;
  }

  //退出命令
  public void commandAction(Command c, Displayable d) {
    // Clearing running lets the loop end within one tick.
    running = false;
    midlet.exit();
  }
}
