/*
 * Runs one shooting match on a 128 by 160 canvas in two modes picked by the menu's gameTypeIndex:
 * 0 shows one fixed target with a swaying crosshair and a zoomed close-up after each shot, and 1
 * scrolls a row of targets past a smaller sway box. paint is both renderer and game loop: each
 * repaint moves through stages held in boolean fields, from the sliding round banner and idle
 * wait, through aiming and the shot, to the air-rifle close-up and the result panel drawn by
 * drawResultPanel. keyPressed and keyReleased only set flags and step values, and the next paint
 * acts on them. resetGame or resetRound, loadCommonAssets and one of the two mode loaders must run
 * before painting starts, since paint draws those images. releaseResources drops the images when
 * control returns to the menu through showResults or the menu key. Scores are integers in tenths,
 * drawn with a dot before the last digit.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class ShootGameScreen extends Canvas implements GameAssets {

	/**
	 * Gets one string per finished round, the running totalScore at that moment, each time the
	 * result panel leaves for the menu; resetGame empties it.
	 */
	Vector history;
	
	private  Image bgImage;

	/**
	 * Crosshair offset from the screen point (64, 78); paint drifts it and adds the key steps to
	 * it.
	 */
	private int cursorX ;
	private int cursorY ;

	/**
	 * Per-frame step of ±2 set while a direction key is held and zeroed by keyReleased; paint adds
	 * it only while the cursor is inside its range.
	 */
	private int cursorDX;
	private int cursorDY;

	/**
	 * Offset of the round banner from y 160; it drops by 4 each frame until it is below -42, then
	 * the idle wait begins.
	 */
	private int bannerY = 25;

	/**
	 * Sum of shot scores in tenths, so 915 is shown as 91.5; it is only reset by resetGame, so it
	 * carries across tournament rounds.
	 */
	int totalScore;
	
	/**
	 * Compared with 7 throughout: when tournamentFlag is 1, round 7 is the final round with 20
	 * rapid-fire targets.
	 */
	int round = 1;
	
	/**
	 * Gate checked by showResults; drawResultPanel sets it just before calling showResults, which
	 * clears it.
	 */
	private boolean leave;
	
	public ShootGameScreen() {
		leave = false;
		history = new Vector();
		totalScore = 0;
		setFullScreenMode(true); // 設定全螢幕
	}

	/**
	 * In air rifle, after a shot paint subtracts 10 per frame while this is above 20, so from 224
	 * it goes 214, 204 … 24, 14, and on the 22nd frame the round ends and the close-up starts.
	 */
	private int zoomSize = MAX_ZOOM;
	/**
	 * Toggled by the pound key; while set, paint draws only the PAUSE bar and advances nothing but
	 * counter.
	 */
	private boolean paused;
	private boolean menuRequested;
	/**
	 * In air rifle set by the fire key and cleared when the result panel finishes, so there is one
	 * shot per panel; in rapid fire it is the fire lock described in paint.
	 */
	private boolean handRaised;
	/**
	 * True while the crosshair is live and shots are taken; paint sets it when the idle wait ends
	 * and clears it when the round ends.
	 */
	private boolean inRound;
	/**
	 * Air-rifle close-up stage, held for RESULT_DELAY frames by holdTimer before showDigits takes
	 * over.
	 */
	private boolean leavingRound;
	/**
	 * One-frame request from the fire key; paint scores the shot and clears it in the same frame,
	 * so each press is scored once.
	 */
	private boolean shotFired;
	private boolean showDigits;
	/**
	 * Frame count wrapping to 0 after 2000; the sway picks a new direction when it is a multiple
	 * of 10.
	 */
	private int counter;
	/**
	 * Frames spent waiting after the banner has slid up; the round starts when it reaches
	 * BANNER_IDLE_TICKS.
	 */
	private int roundDelay;
	private Player player;
	
	/**
	 * Air-rifle shot scores as strings in tenths, at most 10 per round; ten entries end the round
	 * in drawResultPanel.
	 */
	private Vector score = new Vector();
	
	boolean finished;
	
	private InputStream is;
	
	/**
	 * Frames the air-rifle close-up has been shown, from 0 up to RESULT_DELAY.
	 */
	private int holdTimer;

	private static final int CROSSHAIR_STEP = 2;

	/**
	 * Frames the result panel has stayed in place after sliding up, up to RESULT_SHOW_DELAY.
	 */
	private int showResultTimer;
	
	/**
	 * Rapid-fire scroll distance, growing by 7 per frame; target i is centred at x = -30 - 150*i +
	 * scrollX.
	 */
	private int scrollX;
	
	private static final int TARGET_RANGE = 30;
	private static final int RESULT_DELAY = 50;
	
	/**
	 * Per-target arrays indexed by targetIndex, holding shot position, drift since the shot
	 * and score text. Their length of 20 covers the longest rapid-fire series.
	 */
	private int [] shotDrift=new int[20];
	private int [] hitX=new int[20];
	private int [] hitY=new int[20];
	private int targetIndex=0;
	private String [] shotScores ={"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0"};
	/**
	 * Shots taken this rapid-fire round, checked against the cap in keyPressed.
	 */
	private int shotsFired;
	private static final int MAX_ZOOM = 224;
	private static final int MIN_ZOOM = 20;
	private static final int FRAME_LIMIT = 2000;
	private static final int CENTER_X = 64;
	private static final int CENTER_Y = 80;
	private static final int ROUND_BANNER_POS_Y = 160;
	private static final int BANNER_IDLE_TICKS = 50;
	private static final int INITIAL_BANNER_Y = 50;
	private static final int CURSOR_CENTER_OFFSET_X = 64;
	private static final int CURSOR_CENTER_OFFSET_Y = 78;
	private static final int CURSOR_MAX_X = 30;
	private static final int CURSOR_MAX_Y = 40;
	private static final int MOTION_UPDATE_INTERVAL = 10;
	private static final int MAX_NORMAL_SHOTS = 10;
	private static final int MAX_FINAL_SHOTS = 20;
	private static final int PANEL_STEP = 5;
	private static final int RESULT_SHOW_DELAY = 50;
	private static final int ZOOM_DELTA = 10;
	private static final int SPOT_OFFSET_X = 91 ; // 準心圖片偏移 X
	private static final int SPOT_OFFSET_Y = 123; // 準心圖片偏移 Y
	private static final int SHOT_TARGET_OFFSET = 150; // 標靶間距（打靶場）

	private Image roundBanner;
	private Random random = new Random();
	private Image targetImage; // 標靶
	private Image zoomMapImage; // zoomMapImage:放大特寫
	private Image cursorImage; // 準心 Image

	private Image[] digitImages = new Image[10]; // 計數
	private Image dotImage; // 小數點
	private Image panelBg;
	private Image borderImage;
	private Image manZoomImage; // 開槍前人物
	private Image manZoomImage2; // 開槍後人物
	
	private Image spotImage;
	private Image manImage;
	private int moveDirX;
	private int moveDirY;
	/**
	 * Extra y offset of the result panel; it slides up by 5 per frame until it reaches 0, and
	 * after each panel it is reset to 56.
	 */
	private int panelY = 80;
	private int zoomX;
	private int zoomY;
	private int zoomDX;
	private int zoomDY;
	/**
	 * -20 for the air-rifle and final rapid layouts and 40 for non-final rapid rounds;
	 * drawResultPanel uses its sign to choose where the total goes.
	 */
	private int scoreOffsetY = -20;
	String resultLabel;
	String statusText;
	private Image hand1Image;
	private Image hand2Image;

	private Image finalBanner;
	private Image bgBlurred;

	/**
	 * True while the crosshair is inside the current rapid-fire target's box, so the fire lock is
	 * released only once per pass.
	 */
	private boolean targetInSight = false;
	

	
/**
 * Draws one frame and advances every stage by one tick, so game speed follows the repaint rate.
 * The order of the blocks matters: the menu exit returns early, pause freezes state, then the
 * background, targets, sway, pre-round banner or shot handling, close-up and result panel are
 * drawn one on top of the other.
 */
public void paint(Graphics g) {
		
		//總畫面為128*160,圖面設定
		if (counter < FRAME_LIMIT)
			counter++;
		else
			counter = 0;

		// small screen
		g.setColor(0x000000);
		// Blacks out the strip below the 160-pixel play area before the clip is set to 128 by 190.
		g.fillRect(0, 160, 128, 190);
		g.setClip(0, 0, 128, 190);
	
		// The menu switch happens here rather than in keyPressed; images are released and the
		// frame ends without drawing.
		if (menuRequested) { // 回到選單
			releaseResources();
			ShootGameMIDlet.menu.loadImages();
			ShootGameMIDlet.activeScreen = 1;
			ShootGameMIDlet.menu.screenState = 4;
			ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.menu);
			menuRequested = false;
			return;
		}
		
		if (paused) {//暫停
			g.setColor(0x000000);
			g.fillRect(0, 70, 128, 20);
			g.setColor(0xFFFFFF);
			TextPainter.drawString(g, "PAUSE", CENTER_X, 75, Graphics.TOP
					| Graphics.LEFT, TextPainter.STYLE_PLAIN);
		} else {

			// background image
			if (handRaised && (ShootGameMIDlet.menu.gameTypeIndex == 0)) {
				// The blurred copy made in the loaders is shown behind the air-rifle shot and
				// close-up while handRaised is set.
				g.drawImage(bgBlurred, 0, 0, Graphics.LEFT | Graphics.TOP);
				
			} else {
				g.drawImage(bgImage, 0, 0, Graphics.LEFT | Graphics.TOP);

			}
		
			if(inRound && !leavingRound){

				if(ShootGameMIDlet.menu.gameTypeIndex != 0){//快速射擊
					// Seven pixels per frame with targets 150 apart means a new target arrives
					// about every 21 frames.
					scrollX=scrollX+7;//標靶移動的速度
					int index = 0;
					int targetCount;
					// Tournament flag 0 plays one 20-target series; flag 1 plays 10 targets per
					// round and 20 in round 7.
					if(ShootGameMIDlet.menu.tournamentFlag == 0 
							|| (ShootGameMIDlet.menu.tournamentFlag == 1 && round == 7)){
						targetCount = MAX_FINAL_SHOTS;
					}else{
						targetCount = MAX_NORMAL_SHOTS;
					}//標靶編號從0開始
					
					for (index = 0; index < targetCount; index++) {
						g.drawImage(targetImage, -30 - index * SHOT_TARGET_OFFSET + scrollX, 60,
								Graphics.HCENTER | Graphics.VCENTER);
						
						// 目前的標靶編號
						if(-30 - index * SHOT_TARGET_OFFSET + scrollX - 55 > 94 && (index < targetCount-1)){
							targetIndex = index+1;
						}
					}
					
					// Same formula as the drawing loop: the current target's centre is at
					// -30 - targetIndex*150 + scrollX, y 60.
					int targetX=-30 - targetIndex * SHOT_TARGET_OFFSET + scrollX;
					int targetY=60;
					
					//準心目前位置
					int aimX=CURSOR_CENTER_OFFSET_X + cursorX ;
					int aimY=CURSOR_CENTER_OFFSET_Y + cursorY;
					
					boolean overlapping = false;
					double distanceX=Math.abs(targetX - aimX);
					double distanceY=Math.abs(targetY - aimY);
					// A square test with a half-size of 56 in each axis, not a circular distance.
					if(distanceX<=56 && distanceY<=56){
						overlapping = true;
					}
					
					// handRaised doubles as a fire lock: keyPressed ignores the fire key while it
					// is true. Entering a target's 56-pixel box clears it once. After a shot,
					// keyPressed sets it again and targetInSight keeps it set until the crosshair
					// leaves the box, so each pass over a target allows one shot.
					if(overlapping){//準心在標靶上才可以開槍,每個標靶只解鎖一次
						if(!targetInSight){
							handRaised=false;
							targetInSight = true;
						}
					}
					else{
						targetInSight = false;
						handRaised=true;
					}
					
					for(int i = 0; i < targetCount; i++){//顯示已射擊的彈孔與分數
						// Zero in both hitX and hitY marks a target not yet shot at; resetRound and
						// resetGame refill the arrays with zeros.
						if(hitX[i] != 0 && hitY[i] != 0){
							// shotScores holds "0" for a miss or an untaken shot, so only positive
							// scores get a hole and a number; zero shows "Miss".
							if(Integer.parseInt(shotScores[i]) > 0){//分數大於0才顯示彈孔
								// Adds the same 7 pixels per frame as scrollX, so a hole stays on
								// the target it hit.
								shotDrift[i]+=7;//跟著標靶移動
								g.setColor(0xff0000);//彈孔
								g.fillArc(hitX[i]-4+shotDrift[i], hitY[i]-4, 8, 8, 0, 360);
								TextPainter.drawString(g, shotScores[i], hitX[i] + shotDrift[i], hitY[i], 0, TextPainter.STYLE_PLAIN);
							}else{
								shotDrift[i]+=7;//跟著標靶移動
								TextPainter.drawString(g, "Miss", hitX[i] + shotDrift[i], hitY[i], 0, TextPainter.STYLE_MISS);
							}

							
						}
					
					}
					
					// With 10 targets this fires once scrollX passes 1508, when the last centre is
					// past the right edge; the round then goes straight to the result panel with
					// no close-up.
					if(-30 - (targetCount-1) * SHOT_TARGET_OFFSET + scrollX > 128){//最後一個標靶移出畫面就顯示結果
							showDigits = true;
							inRound = false;
							scrollX = 0;
						}
						
				}else{//AIR_RIFLE 
					// The air-rifle target sits at (64, 80), close to the crosshair origin at (64,
					// 78).
					g.drawImage(targetImage, CENTER_X, CENTER_Y,
						Graphics.HCENTER | Graphics.VCENTER);
				}
	
				// Only air rifle uses this countdown; in rapid fire handRaised is also true
				// whenever the crosshair is off target, but the inner test skips it.
				if(handRaised){

					if(ShootGameMIDlet.menu.gameTypeIndex == 0)
						if(inRound) {
							if (zoomSize > MIN_ZOOM)
								zoomSize = zoomSize - ZOOM_DELTA;
							else {
								inRound = false;
								leavingRound = true;
							}
						}
					System.gc();
				}
			}
			
			// 準心晃動
			if(inRound){
				if(ShootGameMIDlet.menu.gameTypeIndex == 0){
					// Every 10 frames each axis gets a random direction of 0 or 1, since the
					// absolute remainder of nextInt by 2 is 0 or 1.
					if((counter % MOTION_UPDATE_INTERVAL) == 0) {
						moveDirX = Math.abs(random.nextInt() % 2);
						moveDirY = Math.abs(random.nextInt() % 2);
					}
		
					// set the crosshair in a defined range
					switch (moveDirY) {
					// The drift moves 1 pixel per frame and only while inside y 10 to 40 and x -30
					// to 30.
					case 0:
						if (cursorY > 10)
							cursorY--;
						break;
					case 1:
						if (cursorY < CURSOR_MAX_Y)
							cursorY++;
						break;
					}
					switch (moveDirX) {
					case 0:
						if (cursorX > -CURSOR_MAX_X)
							cursorX--;
						break;
					case 1:
						if (cursorX < CURSOR_MAX_X)
							cursorX++;
						break;
					}
					// The key step is applied after the drift, and the y test uses the value after
					// the step against ±40, so keys can take y below the drift floor of 10.
					if (cursorX > -CURSOR_MAX_X && cursorX < CURSOR_MAX_X)
						cursorX += cursorDX;
					if (cursorY + cursorDY > -CURSOR_MAX_Y && cursorY + cursorDY < CURSOR_MAX_Y)
						cursorY += cursorDY;
					g.drawImage(cursorImage, CURSOR_CENTER_OFFSET_X + cursorX, CURSOR_CENTER_OFFSET_Y + cursorY,
							Graphics.HCENTER | Graphics.VCENTER);
			
				}else{
					
					// The rapid-fire sway box is smaller: x -5 to 5 and y -10 to 20, with keys
					// allowed out to ±40 vertically.
					if((counter % MOTION_UPDATE_INTERVAL) == 0) {
						moveDirX = Math.abs(random.nextInt() % 2);
						moveDirY = Math.abs(random.nextInt() % 2);
					}
		
					// set the crosshair in a defined range
					switch (moveDirY) {
					case 0:
						if (cursorY > -10)
							cursorY--;
						break;
					case 1:
						if (cursorY < 20)
							cursorY++;
						break;
					}
					switch (moveDirX) {
					case 0:
						if (cursorX > -5)
							cursorX--;
						break;
					case 1:
						if (cursorX < 5)
							cursorX++;
						break;
					}
					if (cursorX > -5 && cursorX < 5)
						cursorX += cursorDX;
					if (cursorY + cursorDY > -40 && cursorY + cursorDY < 40)
						cursorY += cursorDY;
					g.drawImage(cursorImage, CURSOR_CENTER_OFFSET_X + cursorX, CURSOR_CENTER_OFFSET_Y + cursorY,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}//InRoundEnd

			//把圖面畫出來
			if(!inRound && !leavingRound &&!showDigits ){
				if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
					g.drawImage(manImage, 25, ROUND_BANNER_POS_Y, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					g.drawImage(hand1Image, 83, 93, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawImage(manImage, 103, ROUND_BANNER_POS_Y, Graphics.BOTTOM | Graphics.RIGHT);
				}
				// Rapid-fire banner text sits 5 pixels lower.
				int off=0;
				if(ShootGameMIDlet.menu.gameTypeIndex == 0){
					off = 0;
				}
				else off=5;
				if (score.size() == 0) {
					// 回合標題
					if(bannerY >= -42){
						bannerY=bannerY-4;
						System.out.println("here");
						g.drawImage(roundBanner, CENTER_X, ROUND_BANNER_POS_Y + bannerY, Graphics.TOP
								| Graphics.HCENTER);
						if ((round != 7) && ShootGameMIDlet.menu.tournamentFlag != 0) {
							bannerText.drawText(g, "Round " + round, CENTER_X, ROUND_BANNER_POS_Y + bannerY + 15+2+off, Graphics.TOP
									| Graphics.HCENTER);

						} else {
							bannerText.drawText(g, "Final Round", CENTER_X, ROUND_BANNER_POS_Y + bannerY + 15+2+off, Graphics.TOP
									| Graphics.HCENTER);
						}
					}
					else{
						if(roundDelay < BANNER_IDLE_TICKS){
							roundDelay++;
						}
						else {
							roundDelay=0;
							bannerY=INITIAL_BANNER_Y;
							inRound=true;
							// Air-rifle start position: x from -29 to 29 because Java's remainder
							// keeps the sign, and y from 10 to 49.
							cursorX = random.nextInt() % TARGET_RANGE;
							cursorY = Math.abs(random.nextInt() % CURSOR_MAX_Y) + 10;
						}
						bannerText.setColor(bannerColor);
						g.drawImage(roundBanner, CENTER_X, ROUND_BANNER_POS_Y + bannerY, Graphics.TOP
								| Graphics.HCENTER);
						if ((round != 7) && ShootGameMIDlet.menu.tournamentFlag != 0) {
							bannerText.drawText(g, "Round " + round, CENTER_X, ROUND_BANNER_POS_Y + bannerY + 15+2+off, Graphics.TOP
									| Graphics.HCENTER);

						} else {
							bannerText.drawText(g, "Final Round", CENTER_X, ROUND_BANNER_POS_Y + bannerY + 15+2+off, Graphics.TOP
									| Graphics.HCENTER);
						}

					}
					
				} else {	
							if(roundDelay < BANNER_IDLE_TICKS){
								roundDelay++;
							}
							else {
								roundDelay=0;
								bannerY=INITIAL_BANNER_Y;
								inRound=true;
								cursorX = random.nextInt() % TARGET_RANGE;
								cursorY = Math.abs(random.nextInt() % CURSOR_MAX_Y) + 10;
							}
				}
				
				// In rapid fire roundDelay reaches 50 in the increment above, so this block starts
				// the round in that same frame, before the reset at 386 can run. It places the
				// cursor left of and above centre: x from -59 to -1 and y from -20 to -11.
				if((roundDelay >= BANNER_IDLE_TICKS) && ShootGameMIDlet.menu.gameTypeIndex==1){
					roundDelay=0;
					bannerY=INITIAL_BANNER_Y;
					inRound=true;
					cursorX = random.nextInt() % TARGET_RANGE-TARGET_RANGE;
					cursorY = Math.abs(random.nextInt() % 10)-20;
				}
				
			} else {
				//show result gun and man icons
				if(shotFired == false){
					if(ShootGameMIDlet.menu.gameTypeIndex==0)
						g.drawImage(manZoomImage, 0, ROUND_BANNER_POS_Y, Graphics.BOTTOM | Graphics.LEFT);
					else{
						g.drawImage(hand1Image, 111, 99, Graphics.BOTTOM | Graphics.RIGHT);
						g.drawImage(manImage, 128, ROUND_BANNER_POS_Y, Graphics.BOTTOM | Graphics.RIGHT);	
					}
				}	
				else {		
						playGunSound();
						System.out.println("cursorX=" + cursorX);
						System.out.println("cursorY=" + cursorY);
							if (ShootGameMIDlet.menu.gameTypeIndex == 0)
								g.drawImage(manZoomImage2, 0, ROUND_BANNER_POS_Y, Graphics.BOTTOM
										| Graphics.LEFT);
							else{
								g.drawImage(hand2Image, 116, 94,  Graphics.BOTTOM | Graphics.RIGHT);
								g.drawImage(manImage, 128, ROUND_BANNER_POS_Y, Graphics.BOTTOM | Graphics.RIGHT);}
						shotFired = false;
						
						// Maps the crosshair offset onto the close-up image in fixed point,
						// scaling by 13/8 below 8 pixels and by 18/11 otherwise; for example
						// cursorY 11 gives 18. zoomDX and zoomDY stay in fixed point for the
						// score.
						if(ShootGameMIDlet.menu.gameTypeIndex == 0){
							if (Math.abs(cursorX) < 8) {
								zoomDX = MathUtil.mul(MathUtil.toFixed(cursorX),
										MathUtil.div(MathUtil.toFixed(13), MathUtil.toFixed(8)));
								zoomX = MathUtil.toInt(zoomDX);
							} else {
								zoomDX = MathUtil.mul(MathUtil.toFixed(cursorX),
										MathUtil.div(MathUtil.toFixed(18), MathUtil.toFixed(11)));
								zoomX = MathUtil.toInt(zoomDX);
							}// set the zoomX
		
							if (Math.abs(cursorY ) < 8) {
								zoomDY = MathUtil.mul(MathUtil.toFixed(cursorY),
										MathUtil.div(MathUtil.toFixed(13), MathUtil.toFixed(8)));
								zoomY = MathUtil.toInt(zoomDY);
							} else {
								zoomDY = MathUtil.mul(MathUtil.toFixed(cursorY),
										MathUtil.div(MathUtil.toFixed(18), MathUtil.toFixed(11)));
								zoomY = MathUtil.toInt(zoomDY);
							}						
						}
					// score the shot
					if(ShootGameMIDlet.menu.gameTypeIndex == 0){
						// Air-rifle score is 109 minus the scaled distance from centre: cursorX 0
						// and cursorY 11 give 18, a score of 91, shown as 9.1. Shots past the
						// tenth are not stored.
						int dis = MathUtil.sqrt(MathUtil.add(MathUtil.mul(
								zoomDX, zoomDX), MathUtil.mul(zoomDY, zoomDY)));
					if (score.size() < MAX_NORMAL_SHOTS){
						score.addElement(""+ (109 - MathUtil.toInt(dis))); 
						totalScore += 109 - MathUtil.toInt(dis);
					}
					 
					System.out.println("circle:"+ (109 - MathUtil.toInt(dis)));
					System.out.println("score.size="+score.size());
					
					}else{//快速射擊
						

						System.out.println("n=" + targetIndex);
						// Distance between the current target's centre and the aim point, both in
						// fixed point, from the same position formulas as the drawing loop.
						int targetX1 = MathUtil
								.toFixed(-30 - targetIndex * SHOT_TARGET_OFFSET + scrollX);// 目標x轉型
						int targetY1 = MathUtil.toFixed(60);// 目標y轉型
						
						int touchX1 = MathUtil.toFixed(CURSOR_CENTER_OFFSET_X + cursorX);// 準心x轉型
						int touchY1 = MathUtil.toFixed(CURSOR_CENTER_OFFSET_Y + cursorY);// 準心y轉型
						
						// X之間的距離平方
						int a1 = MathUtil.mul(Math.abs(targetX1 - touchX1), Math.abs(targetX1 - touchX1));
						
						// Y之間的距離平方
						int b1 = MathUtil.mul(Math.abs(targetY1 - touchY1), Math.abs(targetY1 - touchY1));
						
						int dis = MathUtil.sqrt(MathUtil.add(a1, b1));
						
						System.out.println("dis=" + dis);
						
						// The hole is stored at the aim point in screen coordinates as of this
						// frame; shotDrift then carries it along with the target.
						hitX[targetIndex] = MathUtil.toInt(touchX1);// 第n個儲存x
						hitY[targetIndex] = MathUtil.toInt(touchY1);// 第n個儲存y

						if (targetIndex < MAX_FINAL_SHOTS) {
							// The rapid-fire score is 109 minus 2.5 times the distance from the
							// target centre: a distance of 20 gives 59, shown as 5.9. Results of
							// zero or below leave shotScores[targetIndex] at "0", a miss.
							int rawScore = 109 - MathUtil.toInt(MathUtil.mul(dis, MathUtil.div(MathUtil.toFixed(10), MathUtil.toFixed(4))));
							if (rawScore > 0) {
								shotScores[targetIndex] = rawScore + "";
								totalScore += rawScore;
							}
						}
						System.out.println("score2:" + "[" + targetIndex + "]="
								+ shotScores[targetIndex]);

						System.out.println("totalScore="+totalScore);

					}
					// show the shoot event
					g.setColor(0x00ff00);
					// Draws a 2-pixel green mark at the current target's centre for the frame of
					// the shot.
					g.drawLine(-30 - targetIndex * SHOT_TARGET_OFFSET + scrollX, 58,
							-30 - targetIndex *  SHOT_TARGET_OFFSET + scrollX,  60 );
				
				}// else end
				
			
				
			}//else2 end
		
		// Only air rifle sets leavingRound. For 50 frames the zoomed map is drawn inside a 71 by
		// 70 clip, shifted against zoomX and zoomY so the hit point falls under the spot image at
		// (91, 123).
		if(leavingRound){// 放大特寫
				if(holdTimer < RESULT_DELAY){
					holdTimer = holdTimer + 1;
					g.setClip(57, 86, 71, 70);
					g.drawImage(zoomMapImage, SPOT_OFFSET_X-zoomX, SPOT_OFFSET_Y-zoomY, Graphics.HCENTER | Graphics.VCENTER);
					// Restores the clip to the 128 by 160 play area before the overlay images are
					// drawn.
					g.setClip(0, 0, 128, 160);
					g.drawImage(spotImage, SPOT_OFFSET_X, SPOT_OFFSET_Y, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(borderImage, 128, ROUND_BANNER_POS_Y, Graphics.BOTTOM | Graphics.RIGHT);
	
				} else {
					holdTimer = 0;
					leavingRound = false;
					zoomSize = MAX_ZOOM;
					showDigits = true;
				
				}
		}
			// draw the result panel
			drawResultPanel(g);
	
		} // main if-else end

	}

	/**
	 * Draws and times the result panel while showDigits is set. It slides up 5 pixels per frame,
	 * holds for 50 frames, then either hands control to the menu with the totals or, for an
	 * air-rifle round with fewer than 10 shots, clears showDigits and handRaised so the next shot
	 * can start.
	 */
	private void drawResultPanel(Graphics g) {
		
		
		if (showDigits) 
		{
			String scoreTxt = null;
			if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
				g.drawImage(panelBg, CURSOR_CENTER_OFFSET_X, ROUND_BANNER_POS_Y + panelY, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(ShootGameMIDlet.menu.playerFlag, 3, ROUND_BANNER_POS_Y + panelY - 23 - 20, Graphics.BOTTOM | Graphics.LEFT);
				TextPainter.drawString(g, resultLabel, 30, ROUND_BANNER_POS_Y + panelY - 32 - 20, 0, TextPainter.STYLE_NAME);
			}else if (ShootGameMIDlet.menu.tournamentFlag != 0
						&& (ShootGameMIDlet.menu.tournamentFlag != 1 || round != 7)) {
					
						scoreOffsetY = 40;
						g.drawImage(panelBg, CURSOR_CENTER_OFFSET_X, ROUND_BANNER_POS_Y + panelY, Graphics.BOTTOM
								| Graphics.HCENTER);

						g.drawImage(ShootGameMIDlet.menu.playerFlag, 7, ROUND_BANNER_POS_Y + panelY - 43, Graphics.BOTTOM | Graphics.LEFT);
						// draw score and total
						TextPainter.drawString(g, resultLabel, 30, ROUND_BANNER_POS_Y + panelY - 52, 0, TextPainter.STYLE_NAME);
			}else{	
					scoreOffsetY = -20;
					g.drawImage(finalBanner, CENTER_X, ROUND_BANNER_POS_Y + panelY, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(ShootGameMIDlet.menu.playerFlag, 12, ROUND_BANNER_POS_Y + panelY - 43 - 60 + 7, Graphics.BOTTOM | Graphics.LEFT);
					TextPainter.drawString(g, resultLabel, 40, ROUND_BANNER_POS_Y + panelY - 52 - 60 + 7, 0, TextPainter.STYLE_NAME);
			}

			// Air rifle shows the shots taken so far; rapid fire always shows all 10 or 20 slots,
			// with untaken ones as misses.
			int num = 0;
			if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
				num = score.size();
			} else if ((ShootGameMIDlet.menu.tournamentFlag != 0)
						&& ((ShootGameMIDlet.menu.tournamentFlag != 1) || (round != 7))) {
					num = MAX_NORMAL_SHOTS;
			} else {
					num = MAX_FINAL_SHOTS;
					System.out.println("num="+num);
			}
			
			for (int i = 0; i < num; i++) {// 跑一個迴圈顯示數字
				
				if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
					scoreTxt = (String) score.elementAt(i);
				} else
					scoreTxt = shotScores[i];

				System.out.println("score2["+i+"]="+shotScores[i]);
				// A hit of 1 to 9 tenths is drawn as 0.1 to 0.9.
				if (scoreTxt.length() == 1 && !scoreTxt.equals("0")) {
					scoreTxt = "0" + scoreTxt;
				}
				
				if (ShootGameMIDlet.menu.gameTypeIndex == 0){
					// Air-rifle grid of five columns 24 pixels apart; with scoreOffsetY -20 the
					// second row (i 5 to 9) is 20 pixels below the first. Three characters such as
					// "101" draw as 10.1, two such as "91" as 9.1.
					if(scoreTxt.length()>2){
						g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(0, 1))],
								5 + (i % 5) * 24, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(i/5)*scoreOffsetY, Graphics.BOTTOM | Graphics.LEFT);
						g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(1, 2))],
								9 + (i % 5) * 24, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(i/5)*scoreOffsetY, Graphics.BOTTOM | Graphics.LEFT);
						g.drawImage(dotImage, 13 + (i % 5) * 24, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(i/5)*scoreOffsetY, Graphics.BOTTOM | Graphics.LEFT);				    
						g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(2))],
								17 + (i % 5) * 24, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(i/5)*scoreOffsetY, Graphics.BOTTOM | Graphics.LEFT);
						}
					else{				
						g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(0, 1))],
								6 + (i % 5) * 24, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(i/5)*scoreOffsetY, Graphics.BOTTOM | Graphics.LEFT);
						g.drawImage(dotImage, 10 + (i % 5) * 24, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(i/5)*scoreOffsetY, Graphics.BOTTOM | Graphics.LEFT);				    
						g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(1))],
								14 + (i % 5) * 24, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(i/5)*scoreOffsetY, Graphics.BOTTOM | Graphics.LEFT);
						}
					// draw total
					String totalText = String.valueOf(totalScore);
					String dottedTotal = totalText.substring(0, totalText.length() - 1) + "." + totalText.substring(totalText.length() - 1);
					TextPainter.drawString(g, "Total: " + dottedTotal, CENTER_X, ROUND_BANNER_POS_Y + panelY - 32 + scoreOffsetY, 0, TextPainter.STYLE_NAME);
				}
				else{
					// Rapid-fire rows are set by (19 - i) / 5, so shots 0 to 4 are 60 pixels above
					// shots 15 to 19 and earlier shots sit higher.
					if(scoreTxt.length()>2){
					g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(0, 1))],
							10 + (i % 5) * 24 - 4, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY -(((19-i)/5))*20 +4, Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(1, 2))],
							14 + (i % 5) * 24 - 4, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(((19-i)/5))*20 +4, Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(dotImage, 18 + (i % 5) * 24 - 4, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(((19-i)/5))*20+4, Graphics.BOTTOM | Graphics.LEFT);				    
					g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(2))],
							22 + (i % 5) * 24 - 4, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(((19-i)/5))*20+4, Graphics.BOTTOM | Graphics.LEFT);
					}
					else{
						// A one-character value, the "0" left by a miss, shows as "-.-".
						if(scoreTxt.length()==1){
							TextPainter.drawString(g, "-.-", 11+ (i % 5) * 24 - 4, ROUND_BANNER_POS_Y + panelY - 12 + scoreOffsetY-(((19-i)/5))*20, 
		            				0, TextPainter.STYLE_PLAIN);
						}else{			
					g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(0, 1))],
							11 + (i % 5) * 24 - 4, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(((19-i)/5))*20+4, Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(dotImage, 15 + (i % 5) * 24 - 4, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(((19-i)/5))*20+4, Graphics.BOTTOM | Graphics.LEFT);				    
					g.drawImage(digitImages[Integer.parseInt(scoreTxt.substring(1))],
							19 + (i % 5) * 24 - 4, ROUND_BANNER_POS_Y + panelY - 8 + scoreOffsetY-(((19-i)/5))*20+4, Graphics.BOTTOM | Graphics.LEFT);
						}
					}
					// draw total
					String totalText = String.valueOf(totalScore);
					String dottedTotal = totalText.substring(0, totalText.length() - 1) + "." + totalText.substring(totalText.length() - 1);
					// A negative offset means the final layout, which shows the bare total at x
					// 84; other rounds show it with a label.
					if (scoreOffsetY < 0) {				
						TextPainter.drawString(g, dottedTotal, 84, ROUND_BANNER_POS_Y + panelY - 56 + 40 + 5, 0, TextPainter.STYLE_PLAIN);
					} else {
						TextPainter.drawString(g, "Total: " + dottedTotal, 66, ROUND_BANNER_POS_Y + panelY - 52, 0, TextPainter.STYLE_NAME);
					}

				}
					
			}

			if (panelY > 0) {
				panelY=panelY-PANEL_STEP;
			} else {
				if (showResultTimer < RESULT_SHOW_DELAY)
					showResultTimer = showResultTimer + 1;
				else {
					// Clearing handRaised here lets the next air-rifle shot be taken once the new
					// round starts.
					handRaised = false;

					if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
						// An air-rifle round ends only at its tenth shot; score is emptied so the
						// next round shows the banner again.
						if (score.size() == 10) {
							// Flag 0 is a single game: the total is recorded, the menu shows the
							// results and finished is set.
							if ((ShootGameMIDlet.menu.tournamentFlag == 0)) {
								ShootGameMIDlet.menu.transitionActive = true;
								String result = totalScore + "";
								System.out.println("tmp1=" + result);
								history.addElement(result);
								
								score.removeAllElements(); // 清空矩陣
								
								leave = true;
								showResults();
								finished = true;
							}
							// Level 1 records every round's total in history; only round 7 also
							// sets finished.
							if ((ShootGameMIDlet.menu.tournamentFlag == 1) && (round <= 7)) {
								ShootGameMIDlet.menu.transitionActive = true;
								String result = totalScore + "";
								System.out.println("tmp1=" + result);
								history.addElement(result);
								score.removeAllElements(); // 清空矩陣
							
								leave = true;
								showResults();
								if (round == 7)
									finished = true;
							}
						}
					} else {
						if ((ShootGameMIDlet.menu.tournamentFlag == 0)) {
							

							ShootGameMIDlet.menu.transitionActive = true;
							String result = totalScore + "";
							System.out.println("tmp1=" + result);
							history.addElement(result);
							// Level 0 rapid fire refills shotScores here; level 1 leaves that to
							// resetRound.
							shotScores = new String[20];
							for (int i = 0; i < shotScores.length; i++) {
								shotScores[i] = "0";
							}
						
							leave = true;
							showResults();
							finished = true;

						}
						if ((ShootGameMIDlet.menu.tournamentFlag == 1) && (round <= 7)) {
							
							ShootGameMIDlet.menu.transitionActive = true;
							String result = totalScore + "";
							System.out.println("tmp1=" + result);
							history.addElement(result);
				
							leave = true;
							showResults();
							if (round == 7)
								finished = true;

						}

					}

					// Later panels slide up from 56 instead of the initial 80.
					panelY = 56;
					showResultTimer = 0;
					showDigits = false;

				}

		}}
	}

	/**
	 * Hands the display back to the menu with screenState 14, releasing this screen's images
	 * first; it does nothing unless leave is set.
	 */
	private void showResults() {
		if (leave) {
			releaseResources();
			ShootGameMIDlet.menu.loadImages();
			ShootGameMIDlet.activeScreen = 1;
			ShootGameMIDlet.menu.screenState = 14;
			ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.menu);
			leave = false;
		}
	}


	/**
	 * Creates the gunshot player only when sound is on; if the resource is missing or createPlayer
	 * fails, player stays unset and playGunSound does nothing while it is null. The stream is kept
	 * open until releaseResources. Digit, dot and border images are shared by both modes.
	 */
	public void loadCommonAssets() {
		if (ShootGameMIDlet.menu.soundOn == true) {
			// addmusic
			is = this.getClass().getResourceAsStream("/gun_shot.mid");// 路徑一定要加'/'
			if (is != null) {
				try {
					player = Manager.createPlayer(is, "audio/midi");
					player.prefetch();
					player.realize();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		}
		
		// add the count
		for (int i = 0; i < digitImages.length; i++) {
			// Digit images are indexed by their value, so digitImages[7] draws a 7.
			digitImages[i] = ImageLoader.load("/panel/" + i + ".png");
		}
		// add the dot
		dotImage = ImageLoader.load("/panel/dot.png");
		borderImage = ImageLoader.load("/zoom/border.png");
	}

	/**
	 * Rapid fire loads no close-up images because paint only enters the close-up stage in air
	 * rifle.
	 */
	public void loadRapidAssets() {
		System.out.println("rapid");
		targetImage = ImageLoader.load("/L2/target.png");
		panelBg = ImageLoader.load("/L2/sbg_L2_qualify.png");
		bgImage = ImageLoader.load("/L2/bg.png");
		// The blurred background is derived from bgImage, so it must come after bgImage is loaded.
		bgBlurred = GameAssets.imageEffects.apply(bgImage);
		cursorImage = ImageLoader.load("/L2/cursor.png");
		roundBanner = ImageLoader.load("/L2/roundbg_rapid.png");
		manImage = ImageLoader.load("/L2/man.png");
		manZoomImage = ImageLoader.load("/L2/man_zoom.png");
		hand1Image = ImageLoader.load("/L2/hand1.png");
		hand2Image = ImageLoader.load("/L2/hand2.png");
		finalBanner = ImageLoader.load("/L2/sbg_L2_Final.png");
		

	}

	public void loadAirRifleAssets() {
		// load background image
		System.out.println("airrifle");
		targetImage = ImageLoader.load("/map.png");
		panelBg = ImageLoader.load("/panel/sbg.png");
		bgImage = ImageLoader.load("/bg.png");
		bgBlurred = GameAssets.imageEffects.apply(bgImage);
		cursorImage = ImageLoader.load("/cursor.png");
		roundBanner = ImageLoader.load("/roundbg.png");
		manImage = ImageLoader.load("/man1.png");
		manZoomImage = ImageLoader.load("/zoom/man1.png");
		manZoomImage2 = ImageLoader.load("/zoom/man2.png");
		ImageLoader.load("/man2.png");
		spotImage = ImageLoader.load("/zoom/spot.png");//準心
		zoomMapImage = ImageLoader.load("/zoom/map.png");//放大特寫
	}

	/**
	 * Drops this screen's images and closes the player and sound stream so memory is free for the
	 * menu; a mode loader must run again before this canvas is painted.
	 */
	private void releaseResources() {//卸載圖
		bgImage = null;
		bgBlurred = null;
		targetImage = null;
		cursorImage = null;
		for(int i = 0 ; i<digitImages.length; i++){
			digitImages[i] = null;
		}
		dotImage = null;
		panelBg = null;
		borderImage = null;
		manZoomImage = null;
		manZoomImage2 = null;
		spotImage = null;
		manImage = null;
		if (player != null) {
			player.close();
		}
		player = null;
		roundBanner = null;
		try {
			if(is != null){//釋放
				is.close();
				is = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.gc();
	}
	private static final int INITIAL_PLAYER_SCORE = 0;
	
	/**
	 * Each case pairs a negative device key code with a keypad key for the same action.
	 */
	protected final void keyPressed(int key) {

		// handle game key states
		switch (key) {
		case -7:
		case KEY_POUND:
			paused = !paused;
			break;
		case -6:
		case KEY_STAR:
			// Only records the request; paint performs the switch to the menu.
			if (!paused) {
				menuRequested = true;
			}
			break;
		case -5:
		case KEY_NUM5:
			// Fire is accepted only during a round, when the lock is off and the game is not
			// paused.
			if (inRound && !handRaised && !paused) {

				if (ShootGameMIDlet.menu.gameTypeIndex == 1) {
					int maxShots;
					if (ShootGameMIDlet.menu.tournamentFlag == 0
							|| (ShootGameMIDlet.menu.tournamentFlag == 1 && round == 7)) {
						maxShots = MAX_FINAL_SHOTS;
					}else{
						maxShots = MAX_NORMAL_SHOTS;
					}
					// shotsFired caps a rapid-fire series at 20 shots for level 0 and for level 1
					// round 7, and at 10 otherwise; resetRound zeroes it.
					if(shotsFired < maxShots){
						//開槍

						handRaised = true;
						shotFired = true;
						
						shotsFired++;
						System.out.println("count=" + shotsFired);
					}

				} else {//開槍
					handRaised = true;

					shotFired = true;
				}

			}
			break;
		case -4:
		case KEY_NUM6:
			// Direction keys set a step only if the cursor is within range at the moment of the
			// press; paint keeps applying it until release and checks the range again each frame.
			if (inRound && cursorX < TARGET_RANGE)
				cursorDX = CROSSHAIR_STEP;
			break;
		case -3:
		case KEY_NUM4:
			if (inRound && cursorX > -TARGET_RANGE)
				cursorDX = -CROSSHAIR_STEP;
			break;
		case -2:
		case KEY_NUM8:
			if (inRound && cursorY < CURSOR_MAX_Y)
				cursorDY = CROSSHAIR_STEP;
			break;
		case -1:
		case KEY_NUM2:
			if (inRound && cursorY > -CURSOR_MAX_Y)
				cursorDY = -CROSSHAIR_STEP;
			break;
		case KEY_NUM0:
			break;

		case KEY_NUM1:
			break;

		case KEY_NUM3:
			break;
		}

	}

	/**
	 * Clears the rapid-fire state before a new round; round, totalScore, score and history keep
	 * their values.
	 */
	public void resetRound() {
		targetInSight = false;
		shotsFired = 0;
		scrollX = 0;
		targetIndex = 0;
		hitX = new int[20];
		hitY = new int[20];
		shotDrift = new int[20];
		shotScores = new String[20];
		for(int i = 0; i < shotScores.length; i++){
			shotScores[i] = "0";
		}
	}

	/**
	 * Releasing either key of an axis zeroes that axis's step, even if the opposite key is still
	 * held.
	 */
	protected final void keyReleased(int key) {
		// handle game key states
		switch (key) {
		case -4:
		case KEY_NUM6:
			cursorDX = 0;
			break;
		case -3:
		case KEY_NUM4:
			cursorDX = 0;
			break;
		case -2:
		case KEY_NUM8:
			cursorDY = 0;
			break;
		case -1:
		case KEY_NUM2:
			cursorDY = 0;
			break;
		}
	}

	/**
	 * Full reset for a new game, including history and the menu's playerLabels.
	 */
	public void resetGame() { // 初始化命令
		bannerY = 25;
		round = 1;
		counter = 0;
		paused = false; // 暫停狀態
		menuRequested = false; // 按下選單的狀態
		handRaised = false;
		inRound = false;
		leavingRound = false;
		shotFired = false;
		showDigits = false;
		roundDelay = 0;
		// Sized for the 10 air-rifle shots of one round.
		score = new Vector(MAX_NORMAL_SHOTS);
		finished = false;
		
		holdTimer = 0;
		showResultTimer = 0;
		panelY = 56;
		scoreOffsetY = -20;
		zoomSize = MAX_ZOOM;
		totalScore = INITIAL_PLAYER_SCORE;
		cursorX = 0;
		cursorY = 0;
		cursorDX = 0;
		cursorDY = 0;
		moveDirX = 0;
		moveDirY = 0;
		zoomX = 0;
		zoomY = 0;
		zoomDX = 0;
		zoomDY = 0;
		// Also empties the menu's playerLabels, so a new game starts with no earlier results.
		if (history.size() != 0) {
			history.removeAllElements();
		}
		if(ShootGameMIDlet.menu.playerLabels.size() != 0){
			ShootGameMIDlet.menu.playerLabels.removeAllElements();
		}
		targetInSight = false;
		shotsFired = 0;
		scrollX = 0;
		targetIndex = 0;
		hitX=new int[20];
		hitY=new int[20];
		shotDrift=new int[20];
		shotScores=new String[20];
		for(int i=0; i<shotScores.length; i++){	
			shotScores[i]="0";
		}
	}

	/**
	 * Starts the gunshot sound created in loadCommonAssets; paint calls this once per scored shot.
	 */
	private void playGunSound() {
		if (player != null) {
			try {
				player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
}
