/*
 * Runs a territory-capture game on a Nokia full-screen canvas: the player walks the grid's border,
 * draws a trail into the free area, and closing the trail back onto the border fills the smaller
 * side, while enemies drift and bounce and cost a life when they reach a trail cell. matrica holds
 * one code per cell (0 free, 1 filled, 2 trail, 3 temporary fill mark, 4 border) and is the state
 * every step reads and writes; ekran is a 4444 ARGB pixel buffer kept in step with it, one cell at
 * a time or wholly by updateEkran. run performs one frame as updateMain, updateEnemy, repaint, and
 * requeues itself through callSerially while running is set. Key presses only set the wanted
 * direction or answer the level-end, lost-life and game-over states. Closing a trail runs oivici,
 * oboji, updateEkran and kill in that order, and the captured share computed in updateEkran ends
 * the level.
 */
package pauk;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the frame loop can be passed to Display.callSerially, and CommandListener
 * for the Exit command added in jbInit.
 */
public class GameCanvas extends FullCanvas implements  CommandListener,Runnable  {

    /**
     * Set by start and cleared by stop, lostLife and game over; run requeues itself only while
     * this is true, so clearing it freezes the game after the current frame.
     */
    boolean running=false;
    MainMidlet midlet;
    Display display;
    /**
     * Each grid cell covers celX by celY pixels; the pixel copies use rows of fill.length entries,
     * so fill, full, fall and okvir frames must stay celX wide if these change.
     */
    int celX=3;
    int celY=3;
    /**
     * Indexed [column][row]. The sizes come from the canvas while fields initialise in declaration
     * order; the top 28 pixels are the status bar, so a 128x128 screen gives 128/3=42 columns and
     * 100/3=33 rows.
     */
    int matrica [][] =new int [getWidth()/celX][(getHeight()-28)/celY];
    int pomocna [][]=new int [getWidth()/celX][(getHeight()-28)/celY];
    /**
     * Total cell count, the denominator of the captured share; 42*33=1386 on a 128x128 screen.
     */
    int ukupno=matrica.length*matrica[0].length;
    /**
     * wx,wy are the player's pixel position inside the play area and change by one pixel per
     * frame; px,py and kx,ky are grid cells, not pixels.
     */
    int wx,wy,// w-robot
            px,py, //poct tacka linije
            kx,ky;// kraj tacka linije


    /**
     * Play-area size in pixels; the 28-pixel bar is excluded, and these may be a few pixels larger
     * than the area the cells cover (42 cells of 3 leave 2 columns of 128).
     */
    int sirinaEkrana=getWidth();
    int visinaEkrana=getHeight()-28;
    /**
     * enemyX/enemyY hold positions as a 16.16 fraction of the play area, so ONE spans its full
     * width or height; enemySmerX/Y are per-frame steps in the same units and enemyRX/RY the
     * derived pixel positions. initEnemy reallocates all of them.
     */
    int enemyX[]=new int[1]; //realne koordinate
    int enemyY[]=new int[1];
    int enemySmerX[]= new int[1];
    int enemySmerY[]=new int[1];
    int enemyRX[]=new int[1];
    int enemyRY[]= new int[1];
    //
    int vreme[];
    /**
     * vreme counts frames per enemy, until a new direction while active and until respawn while
     * removed; frame indexes the frames table and inactive marks enemies removed by kill.
     */
    int frame[];
    boolean inactive[];

    /**
     * Play-area pixels, row-major with sirinaEkrana per row; row k of cell (i,j) starts at
     * j*sirinaEkrana*celY+i*celX+k*sirinaEkrana, so row 0 of cell (2,1) is at 1*128*3+6=390 on a
     * 128-wide screen.
     */
    short[] ekran=new short[sirinaEkrana*visinaEkrana];


    /**
     * Fixed-point shift for enemy coordinates; ONE is 1<<16 = 65536.
     */
    final int FIX=16;
    final int ONE=1 << FIX;
    /**
     * One pixel row of a cell each: fill for filled cells, full for trail cells and fall for free
     * cells; the constructor sets full and fall, fill keeps its default entries.
     */
    short fill[]=new short[celX];
    short full[]=new short[celX];
    short fall[]=new short[celX];
    /**
     * Border rows: each frame is 3x1 pixels, exactly one cell row, and updateEkran picks a random
     * frame for every pixel row of a border cell.
     */
    short okvir[][]=loadImage("/okvir.png",563,3,1);
    /**
     * 48 entries form the 4-pixel by 12-pixel target marker drawn in paint.
     */
    short yellow[]=new short[48];
    short life[]=loadOneImage("/life.png",261);
    /**
     * lostLife decrements this and ends the game only when it is already zero, so starting from 3
     * the fourth hit ends the game.
     */
    int brojZivota=3;
    int brojNivoa=0;
    /**
     * Captured share, on posto's 0..90 scale, that ends a level; 55 at the start and nextlevel
     * adds 3 per level.
     */
    int granica=55;
    /**
     * Captured share recomputed by updateEkran, also the x offset of the progress image in paint.
     */
    int posto=0;
    /**
     * Enemy animation frames, 10x10 pixels each, cut from one sheet by loadImage.
     */
    short oko[][]=loadImage("/oko.png",330,10,10);
    /**
     * Cycling frame[i] through 0..5 plays sprite frames 0,1,2,3 and back down, a ping-pong loop
     * with no jump from 3 to 0.
     */
    int frames[]={0,1,2,3,2,1};  // za one pauke

    /**
     * Set by updateEkran when posto reaches granica; paint then hides the playfield and keyPressed
     * waits for soft key 1.
     */
    boolean krajNivoa=false;
    short[] main=loadOneImage("/main.png",259);
    int brojObojenih=0;
    /**
     * Enemies per level, recomputed by nextlevel as brojNivoa/2+2; enemyNo below is the count
     * actually allocated.
     */
    int noE=2;// broj neprijatelja
    int rand;

    Font font=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    long time;
    int score=0;
    int enemyNo=1; // ukupno neprijatelja
    /**
     * Time is the animation tick in milliseconds and ct the moment of the last tick; updateEnemy
     * advances animation frames only once more than Time ms have passed.
     */
    long Time=200,
            ct=System.currentTimeMillis();

    /**
     * Together with krajNivoa, these flags pick which end screen paint shows and what soft key 1
     * does.
     */
    boolean krajIgre=false;
    boolean lostLife=false;   // zastavice za gubitak zivota
    Random random=new Random(System.currentTimeMillis());
    /**
     * Upper bound of the random speed factor in noviVektor and divisor of its direction-change
     * span; 2 at start and 2+brojNivoa/3 after nextlevel.
     */
    int tezina=2; // za vektore

    // glavne stvari

    int rotate=0; // za main image
    /**
     * True while the player walks normally; false while it rides back along its own trail, freeing
     * cells behind it, in updateMain's second branch.
     */
    boolean normal=true;// da li se vraca u prethodni polozaj
    /**
     * Set in updateMain when a border cell lies in the row or column just ahead of the player,
     * which allows the current trail to be closed at the next cell corner.
     */
    boolean moze=false; //da li moze da nastavi crtu
    /**
     * zsmer is the game action of the last key press; tsmer is the direction actually followed and
     * takes zsmer only when the player sits exactly on a cell corner.
     */
    int tsmer,zsmer;
    /**
     * True from the first free cell stepped on until the trail is closed or abandoned.
     */
    boolean crta=false;
    /**
     * Step distance found by nadjiPut2 and read by napraviPut2.
     */
    int brojCvorova; // za put
    /**
     * Path cells from napraviPut2 as consecutive x,y pairs, destination last.
     */
    int noviPut[];
    /**
     * Scratch grid for the path search: -1 marks passable border cells, -2 blocked cells, and
     * values from 0 up the wave step that reached a cell.
     */
    int maska [][]=new int [getWidth()/celX][(getHeight()-28)/celY];

    /**
     * The second argument is the byte-buffer size passed to load and createImage, not a pixel
     * count.
     */
    short menu[]=loadOneImage("/menu.png",1840);
    short skalau[]=loadOneImage("/skalau.png",220);
    short maja[]=loadOneImage("/1.png",14775);

    /**
     * -0x1000 equals -4096, the value the constructor gives fall, so every pixel starts as a
     * free-cell pixel, including the strip at the right and bottom that no cell covers.
     */
    void initEkran() {
        for (int i=0;i<ekran.length;i++) {
            ekran[i]=-0x1000;
        }
    }


    /**
     * Rebuilds ekran from matrica and recounts the captured share. Free cells get fall, filled
     * cells fill and border cells a random okvir row per pixel row; trail (2) and mark (3) cells
     * are skipped, so their pixels keep whatever was last drawn there.
     */
    void updateEkran() {
        // The count includes filled and border cells, so a fresh board already counts its border
        // ring.
        brojObojenih=0;
        for (int i=0;i<matrica.length;i++) {
            for (int j=0;j<matrica[i].length;j++) {
                switch (matrica[i][j]) {
                    case 0:
                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fall,0,ekran,j*sirinaEkrana*celY+i*celX+(k*sirinaEkrana),fill.length);
                        }
                        break;
                    case 1:
                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fill,0,ekran,j*sirinaEkrana*celY+i*celX+(k*sirinaEkrana),fill.length);
                        }
                        brojObojenih++;
                        break;
                    case 4:
                        for (int k=0;k<celY;k++) {
                            System.arraycopy(okvir[rnd(okvir.length)],0,ekran,j*sirinaEkrana*celY+i*celX+(k*sirinaEkrana),fill.length);
                        }
                        brojObojenih++;
                        break;
                }
            }
        }
        // The shift by 10 before dividing and back after leaves plain integer division, giving a
        // 0..90 scale: the 146 border cells of a fresh 42x33 board give 146*90/1386 = 9.
        posto=brojObojenih*90<<10;
        posto=posto/ukupno;
        posto=posto>>10;
        if (posto>=granica) {
            krajNivoa=true;
        }
    }

    /**
     * Level 1 gets 2 enemies and tezina 2, level 3 gets 3 enemies and tezina 3. The grid must be
     * reset before ekran is redrawn from it, and novoMestoMain and initEnemy both search the fresh
     * grid for a border or free spot.
     */
    void nextlevel() {
        if (brojNivoa<7) {
            granica+=3;
            brojNivoa++;
            noE=brojNivoa/2+2;
            tezina=2+brojNivoa/3;
            initMat();
            initEkran();// i update
            updateEkran();
            novoMestoMain();
            initEnemy(noE);
        } else
            krajIgre=true;
    }


    /**
     * Only prepares the pixel rows; grid, player and enemies are set up later by novaIgra. The
     * -3969 in full is the trail value that updateMain later searches ekran for.
     */
    public GameCanvas(MainMidlet m) {

        midlet = m;

        int i=0;
        try {

            for (i=0;i<full.length;i++) {
                full[i]=-3969;
                fall[i]=-4096;
            }


            for (i=0;i<yellow.length;i++) {
                yellow[i]=-16;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets level, lives, threshold and score for a fresh board; initEnemy must follow initMat
     * because novoMesto needs free cells to place enemies.
     */
    void novaIgra() {
        zsmer=0;
        tsmer=0;
        noE=2;
        tezina=2;
        brojZivota=3;
        brojNivoa=0;
        granica=55;


        initMat();
        initEnemy(noE);
        initEkran();
        updateEkran();
        novoMestoMain();
        score=0;

    }

    /**
     * Drops all previous enemy state by reallocating every per-enemy array at size broj; vreme
     * must exist before the loop because novoMesto calls noviVektor, which writes it. Each enemy
     * gets a spawn point, a velocity and a random animation phase.
     */
    void initEnemy(int broj) {

        enemyNo=broj;
        enemyX=new int[enemyNo]; //realne koordinate
        enemyY=new int[enemyNo];
        enemySmerX=new int[enemyNo];
        enemySmerY=new int[enemyNo];
        enemyRX=new int[enemyNo];
        enemyRY=new int[enemyNo];
        vreme= new int[enemyNo];
        frame= new int[enemyNo];
        inactive=new boolean[enemyNo];
        for (int i=0;i<enemyNo;i++) {
            novoMesto(i);
            frame[i]=rnd(frames.length);
        }
    }

    /**
     * Sets the outer ring of cells to border (4) and the rest free (0); a 42x33 grid keeps 40x31 =
     * 1240 free cells.
     */
    void initMat() {
        for (int i=0;i<matrica.length;i++) {
            for (int j=0;j<matrica[0].length;j++) {
                if (i!=0 && j!=0 && i!=matrica.length-1 && j!=matrica[0].length-1) {
                    matrica[i][j]=0; //nula je slobodna zelena je 4
                } else {
                    matrica[i][j]=4;
                }
            }
        }
        rand=rnd(2);
    }

    /**
     * Registers this canvas as its own command listener and adds the Exit command that
     * commandAction handles.
     */
    private void jbInit() throws Exception {

        setCommandListener(this);
        addCommand(new Command("Exit",Command.EXIT,1));

    }


    /**
     * Soft key 1 acts on the first set flag in the order level end, lost life, game over;
     * otherwise it shows the midlet's main screen with an added "nastavi" item. Other keys only
     * store their game action in zsmer, which updateMain adopts at the next cell corner. Pound
     * prints the grid and the player's cell to the console.
     */
    public void keyPressed(int keyCode)
    {
        if (keyCode==KEY_POUND) { //isprobavanje
            stampajMatricu(matrica);
            System.out.println("  "+(matrica[wx/celX][wy/celY]));
            System.out.println("wx:  "+wx+"  wy: "+wy);
        }

        if (krajNivoa && keyCode==KEY_SOFTKEY1) {
            krajNivoa=false;
            zsmer=0;
            tsmer=0;
            // Below level 6 this advances; from level 6 on, the score is submitted instead of a
            // new level.
            if (brojNivoa<6) nextlevel();
            else
                midlet.checkScore(score);
        } else if (lostLife && keyCode==KEY_SOFTKEY1) {
            zsmer=0;
            lostLife=false;
            tsmer=0;
            // Restarts the frame loop that lostLife stopped by clearing running.
            start();
        } else if (krajIgre && keyCode==KEY_SOFTKEY1) {
            zsmer=0;
            tsmer=0;
            start();
            midlet.checkScore(score);
            krajIgre=false;
        } else {
            zsmer=getGameAction(keyCode);
            if (keyCode==KEY_SOFTKEY1) {
                midlet.main.append("nastavi",null);
                display.setCurrent(midlet.main);
                midlet.nastavi=true;
            }
        }
    }


    /**
     * Exit is the only command type handled; others are ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.EXIT) {
            MainMidlet.quitApp();
        }
    }

    /**
     * Draws back to front: background, the progress image shifted right by posto so more of it
     * shows as area is captured, the status bar over it, the target marker at 18+granica, one life
     * icon 11 pixels apart per remaining life, and the level number. The playfield and sprites are
     * drawn only while the level runs; the end states draw their messages instead.
     */
    protected void paint(Graphics g) {
        DirectGraphics dg=DirectUtils.getDirectGraphics(g);

        //dno
        dg.drawPixels(maja,true,0,128,0,28,128,100,0,DirectGraphics.TYPE_USHORT_4444_ARGB);
        //skalau!!
        dg.drawPixels(skalau,true,0,178,-71+posto,4,178,10,0,DirectGraphics.TYPE_USHORT_4444_ARGB);
        // Drawn after the progress image so the bar image lies on top of it.
        dg.drawPixels(menu,true,0,128,0,0,128,28,0,DirectGraphics.TYPE_USHORT_4444_ARGB);

        //granica
        dg.drawPixels(yellow,true,0,4,18+granica ,3,4,12,0,DirectGraphics.TYPE_USHORT_4444_ARGB);

        for (int i=0;i<brojZivota;i++)
            dg.drawPixels(life,true,0,11,4+11*i,15,11,9,0,DirectGraphics.TYPE_USHORT_4444_ARGB);

        g.setColor(0x00ffff00);
        g.setFont(font);
        g.drawString("nivo: "+brojNivoa, 5*25,17,Graphics.TOP|Graphics.RIGHT);

        if (!krajNivoa) {

            // ekran is drawn below the 28-pixel bar, so cell (i,j) appears at screen pixel (3i,
            // 28+3j).
            dg.drawPixels(ekran,true,0,sirinaEkrana,0,28,sirinaEkrana,visinaEkrana,0,DirectGraphics.TYPE_USHORT_4444_ARGB);

            // wy+23 is wy+28-5: the 12x13 sprite is offset up and left of the player's pixel and
            // rotated or flipped by the last direction set in updateMain.
            dg.drawPixels(main,true,0,12,wx-5,wy+23,12,13,rotate,DirectGraphics.TYPE_USHORT_4444_ARGB);
            for (int i=0;i<enemyNo;i++) {
                // Removed enemies are not drawn; active ones are centred on their pixel position,
                // again shifted down by the 28-pixel bar.
                if (!inactive[i])
                    dg.drawPixels(oko[frames[frame[i]]],true,0,10,enemyRX[i]-5,enemyRY[i]+28-5,10,10,0,DirectGraphics.TYPE_USHORT_4444_ARGB);
            }

        }

        if (krajNivoa) {

            if (brojNivoa<6) {
                g.drawString("sledeci nivo",0, getWidth(),Graphics.BOTTOM|Graphics.LEFT);
            } else {
                g.drawString("Hej, nema vise!",getWidth()/2,63,Graphics.TOP |  Graphics.HCENTER);
                g.drawString("Kralju, presao si igru!!",getWidth()/2,78,Graphics.TOP |  Graphics.HCENTER);
                g.drawString("kraj", 0,getWidth(),Graphics.BOTTOM|Graphics.LEFT);
            }
        }
        else if (lostLife) {
            g.drawString("Izgubio si zivot!",getWidth()/2,63,Graphics.TOP |  Graphics.HCENTER);
            g.drawString("Imas jos " + brojZivota + " zivota!",getWidth()/2,78,Graphics.TOP |  Graphics.HCENTER);
            g.drawString("dalje", 0,getWidth(),Graphics.BOTTOM|Graphics.LEFT);
        }
        else if (krajIgre) {
            g.drawString("Ovo je kraj!",getWidth()/2,63,Graphics.TOP |  Graphics.HCENTER);
            g.drawString("Stvarno, kraj!!",getWidth()/2,78,Graphics.TOP |  Graphics.HCENTER);
            g.drawString("kraj", 0,getWidth(),Graphics.BOTTOM|Graphics.LEFT);
        }

    }

    /**
     * Picks random cells until one has a free 3x3 neighbourhood; x lies in 2..columns-3, so on 42
     * columns x is 2..39 and x+1 stays in range. The loop only ends once such a cell is found.
     */
    void novoMesto(int i){

        boolean end=true;
        while (end) {
            int x=2+rnd(matrica.length-4);
            int y=2+rnd(matrica[0].length-4);
            if (matrica[x][y]==0 && matrica[x][y+1]==0 && matrica[x][y-1]==0 &&
                    matrica[x+1][y]==0 && matrica[x-1][y]==0 &&
                    matrica[x+1][y+1]==0&&matrica[x-1][y-1]==0 && matrica[x+1][y-1]==0 &&
                    matrica[x-1][y+1]==0)
            {
                inactive[i]=false;
                enemyRX[i]=x*celX;
                enemyRY[i]=y*celY;

                // Pixel to 16.16 fraction: x=60 on a 128-wide area gives (60<<16)/128 = 30720,
                // which updateEnemy maps back to 30720*128>>16 = 60.
                enemyX[i]=(enemyRX[i]<<FIX)/sirinaEkrana;
                enemyY[i]=(enemyRY[i]<<FIX)/visinaEkrana;
                noviVektor(i);
                end=false; //izlaz

            }
        }
    }

    /**
     * Picks a random column and direction and scans from the middle row for the first border cell.
     * On 33 rows the scan covers rows 16..31 or 16..1, never rows 0 or 32, so on a fresh board
     * only the two edge columns succeed, at row 16 (wy=48); the loop retries until a column hits.
     */
    void novoMestoMain() {

        int x=0;

        boolean plus=true;
        boolean end=true;
        while (end) {
            plus=rnd(2)>0;
            x=rnd(matrica.length);


            for (int i=0;i<matrica[0].length/2;i++) {
                if (plus) {
                    if (matrica[x][matrica[0].length/2+i]==4) {
                        wx=x*celX;
                        wy=(matrica[0].length/2+i)*celY;
                        end=false; //izlaz
                        break;
                    }
                }else {
                    if (matrica[x][matrica[0].length/2-i]==4) {
                        wx=x*celX;
                        wy=(matrica[0].length/2-i)*celY;
                        end=false; //izlaz
                        break;
                    }
                }
            }
        }
    }

    void kill() {		 // ubijanje
        for (int i=0;i<enemyNo;i++) {
            // Enemies on any cell no longer free are removed for 100 points and return after 100
            // to 199 frames; one already removed is not scored again.
            if (!inactive[i] && matrica[enemyRX[i]/celX][enemyRY[i]/celY]>0) {   // da ne pali dzabe
                inactive[i]=true;
                score+=100;
                vreme[i]=100+rnd(100);
            }
        }
    }


    /**
     * One frame: move the player, move enemies, request a repaint. callSerially queues the next
     * frame behind pending paint events with no sleep, so frame rate follows the device.
     */
    public void run() {
        updateMain();
        updateEnemy();
        repaint();

        time=System.currentTimeMillis();
        if (running)
            Display.getDisplay(midlet).callSerially(this);
    }

    /**
     * run is called directly here, so the first frame executes on the caller's thread.
     */
    void start() {
        running=true;
        run();
    }

    void stop() {
        running=false;
    }

    /**
     * Stores the display that keyPressed later uses to switch screens, then starts the loop
     * whenever the canvas becomes visible.
     */
    protected void showNotify() {
        display = Display.getDisplay(midlet);
        start();
    }

    protected void hideNotify() {
        stop();
    }

    /**
     * Moves each active enemy one step, bounces it off border cells, changes its direction when
     * its timer runs out and calls lostLife when it stands on a trail cell; removed enemies only
     * count down to respawn.
     */
    void updateEnemy() { //promeni smer
        boolean promeni=false;
        // The tick is shared by all enemies, so they all advance their animation frame on the same
        // frame.
        if (System.currentTimeMillis()-ct>Time) {
            promeni=true;
            ct=System.currentTimeMillis();

        }

        for (int i=0;i<enemyNo;i++) {
            if (!inactive[i]) {
                enemyX[i]+=enemySmerX[i];
                enemyY[i]+=enemySmerY[i];
                // Pixel positions are recomputed from the fraction each frame, so sub-pixel steps
                // accumulate in enemyX/enemyY.
                enemyRX[i]=(enemyX[i]*sirinaEkrana)>>FIX;
                enemyRY[i]=(enemyY[i]*visinaEkrana)>>FIX;
                if (promeni) {

                    frame[i]++; //menja frejm
                    if (frame[i]>=frames.length) frame[i]=0;

                }
                try {
                    // On a border cell the enemy bounces: each axis is flipped only if the cell
                    // behind it on that axis is free, i.e. the side it came from.
                    if (matrica[enemyRX[i]/celX][enemyRY[i]/celY]==4) {   //sam u svojoj zoni
                        int ax=enemyRX[i]/celX;
                        int ay=enemyRY[i]/celY;
                        boolean obrni=true;
                        // Moving right with a free cell to the left means the border was hit
                        // head-on from the left, so the x step is reversed.
                        if (enemySmerX[i]>0) {
                            if (ax>0 && matrica[ax-1][ay]==0) {
                                enemySmerX[i]=-enemySmerX[i];
                                obrni=false;
                            }
                        } else if (enemySmerX[i]<0) {
                            if (ax<matrica.length-1 && matrica[ax+1][ay]==0) {
                                enemySmerX[i]=-enemySmerX[i];
                                obrni=false;
                            }
                        }
                        if (enemySmerY[i]>0) {
                            if (ay>0 && matrica[ax][ay-1]==0) {
                                enemySmerY[i]=-enemySmerY[i];
                                obrni=false;
                            }
                        } else if (enemySmerY[i]<0) {
                            if (ay<matrica[0].length-1 && matrica[ax][ay+1]==0) {
                                enemySmerY[i]=-enemySmerY[i];
                                obrni=false;
                            }
                        }
                        // When neither neighbour behind is free, as in a corner, both components
                        // are reversed.
                        if (obrni) {
                            enemySmerX[i]=-enemySmerX[i];
                            enemySmerY[i]=-enemySmerY[i];
                        }
                    } else {
                        // Post-decrement: a timer of 100 is checked as 100, 99, ..., 0, -1, so the
                        // new vector comes on the 102nd frame.
                        if (vreme[i]--<0) {
                            noviVektor(i);
                        }
                        // Touching any trail cell costs a life; lostLife resets the enemies, and
                        // the loop then carries on over the new arrays.
                        if (matrica[enemyRX[i]/celX][enemyRY[i]/celY]==2) {
                            lostLife();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("i:"+i);
                }
            }
            else
                if (vreme[i]--<0) {
                    novoMesto(i);
                }
        }
    }

    /**
     * With lives left, the board keeps its captured area but loses the unfinished trail, and
     * player and enemies are placed anew; with none left, the game-over state is set.
     */
    void lostLife() {
        if (brojZivota>0) {
            brojZivota--;
            lostLife=true;
            // Clearing running stops the loop after this frame; soft key 1 in keyPressed restarts
            // it.
            running=false; //kraj update()

            // Trail cells return to free, and updateEkran then repaints them with fall because it
            // redraws every free cell.
            for (int i=0;i<matrica.length;i++) {
                for (int j=0;j<matrica[i].length;j++) {
                    if (matrica[i][j]==2) matrica[i][j]=0;
                }
            }
            updateEkran();
            novoMestoMain();
            tsmer=0;
            zsmer=0;
            initEnemy(noE);
        }

        else {
            krajIgre=true;
            running=false;
        }
    }

    //generator slucajnih brojeva;
    int rnd(int scale) {
        // Maps an unsigned 32-bit value to 0..scale-1 by multiplying and keeping the top 32 bits:
        // 0x80000000 with scale 10 gives 5, and scale 0 gives 0. The first nextInt result is
        // discarded.
        int randomInt = random.nextInt();
        randomInt = random.nextInt();
        long randomIntAsLong = randomInt & 0xffffffffL; // unsigned
        return (int) ((randomIntAsLong * scale)>>32);
    }

    /**
     * Each axis gets a factor of ±1..±tezina, so an enemy never moves purely horizontally or
     * vertically.
     */
    void noviVektor(int i) { //para po frejmu
        int x=rnd(2)>0?-1-rnd(tezina):1+rnd(tezina);
        int y=rnd(2)>0?-1-rnd(tezina):1+rnd(tezina);
        // The step is 0.2*x pixels per frame in 16.16 units: x=2 on a 128-wide area gives
        // (40<<16)/12800 = 204, i.e. 204*128>>16 ≈ 0.4 pixels per frame.
        enemySmerX[i]=(20*x<<FIX)/(100*sirinaEkrana);
        enemySmerY[i]=(20*y<<FIX)/(100*visinaEkrana);
        // Higher tezina shortens the span: tezina 2 gives 100..349 frames, tezina 4 gives
        // 100..224.
        vreme[i]=100+rnd(500/tezina); // tezina menja vreme
    }



///////////////////////////////////////////////////////////////////////////

    void updateMain() {
        // Two modes: normal walking, which moves one pixel per frame, extends or closes the trail
        // and decides moze; and, with normal false, riding back along trail cells. Direction
        // changes and all grid writes happen only when wx and wy are both multiples of the cell
        // size.
        if (normal) {
            // With wx=7, 7/3*3 = 6, so the player keeps its course until wx reaches 6 or 9 before
            // a new key takes effect.
            if(wx/celX*celX==wx && wy/celY*celY==wy) tsmer=zsmer;
            switch (tsmer) {

                // Moving up: first, a trail cell two rows ahead in the player's column or either
                // neighbour (wy=9 checks row 1 from row 3) switches to riding the trail. Otherwise
                // the player steps into a free cell only if neither side of it is border, so a
                // trail cannot hug an edge, or steps along a border cell; filled cells block.
                case Canvas.UP:
                    rotate=0;

                    if (wy>celY+1 && matrica[wx/celX][(wy-celY-1)/celY]==2
                            || wy>celY+1 &&  matrica[(wx-1)/celX][(wy-celY-1)/celY]==2
                            || wy>celY+1 &&  wx<(getWidth()/celX)*celX-celX// da nema ispod zida
                            &&  matrica[(wx+celX)/celX][(wy-celY-1)/celY]==2) {

                        // Switching mode here lets the next frames follow the trail instead of
                        // crossing it; the player's own cell pixels are reset to the free value.
                        normal=false;
                        ClearOneCell(wx/celX,wy/celY);

                    } else if (matrica[wx/celX][(wy-1)/celY]==0 &&
                            (wx/celX-1<0 || matrica[wx/celX-1][(wy-1)/celY]!=4) && //da nije zelena ivica
                            (wx/celX+1>=getWidth()/celX ||  matrica[wx/celX+1][(wy-1)/celY]!=4))
                        wy--;
                    else if (matrica[wx/celX][(wy-1)/celY]==4) wy--;

                    // wy is clamped at 0 so the next cell lookup cannot go negative.
                    if (wy<=0) wy=0;
                    // moze is raised when any of the three cells in the row above the current one
                    // is border, so the player can close its trail there.
                    if ((wy/celY-1>=0 && matrica[wx/celX][wy/celY-1]==4)    ||
                            (wy/celY-1>=0&&wx/celX-1>=0&&matrica[wx/celX-1][wy/celY-1]==4) ||
                            (wy/celY-1>=0&&wx/celX+1<getWidth()/celX&&matrica[wx/celX+1][wy/celY-1]==4))     moze=true;
                    break;

                // Same rules as moving up, mirrored to the column on the left; the sprite is
                // rotated by 90 degrees.
                case Canvas.LEFT:
                    rotate=DirectGraphics.ROTATE_90;

                    if (wx>celX+1 && matrica[(wx-celX-1)/celX][wy/celY]==2
                            || wx>celX+1 &&  matrica[(wx-celX-1)/celX][(wy-1)/celY]==2
                            || wx>celX+1 &&  wy<((getHeight()-28)/celY)*celY-celY &&  matrica[(wx-celX-1)/celX][(wy+celY)/celY]==2)
                    {
                        normal=false;
                        ClearOneCell(wx/celX,wy/celY);
                    } else if (matrica[(wx-1)/celX][wy/celY]==0 &&
                            (wy/celY-1<0 || matrica[(wx-1)/celX][wy/celY-1]!=4) && //da nije zelena ivica
                            (wy/celY+1>=(getHeight()-28)/celY  ||  matrica[(wx-1)/celX][wy/celY+1]!=4))
                        wx--;
                    else if (matrica[(wx-1)/celX][wy/celY]==4) wx--;
                    if (wx<=0) wx=0;

                    if ((wx/celX-1>=0 &&matrica[wx/celX-1][wy/celY]==4)     ||
                            (wy/celY-1>=0&&wx/celX-1>=0&&matrica[wx/celX-1][wy/celY-1]==4)    ||
                            (wy/celY+1<(getHeight()-28)/celY&&wx/celX-1>=0&&matrica[wx/celX-1][wy/celY+1]==4))     moze=true;

                    break;

                case Canvas.DOWN:
                    // Facing down draws the up sprite mirrored; left and right draw it rotated.
                    rotate=DirectGraphics.FLIP_VERTICAL;

                    // The trail check two rows below applies only while wy is below the bottom
                    // limit; on 33 rows that is 99-6 = 93.
                    if (wy<(getHeight()-28)/celY*celY-celY-celY && matrica[wx/celX][(wy+celY+celY)/celY]==2
                            || wy<(getHeight()-28)/celY*celY-celY-celY &&  matrica[(wx-1)/celX][(wy+celY+celY)/celY]==2
                            ||   wy<(getHeight()-28)/celY*celY-celY-celY &&  wx<getWidth()/celX*celX-celX // da nema zaleva
                            &&  matrica[(wx+celX)/celX][(wy+celY+celY)/celY]==2)
                    {
                        normal=false;
                        ClearOneCell(wx/celX,wy/celY);
                    } else
                    if (wy<(getHeight()-28)/celY*celY-celY  &&   matrica[wx/celX][(wy+celY)/celY]==0 &&
                            (wx/celX-1<0 || wy>=(getHeight()-28)/celY*celY-celY || matrica[wx/celX-1][(wy+celY)/celY]!=4) && //da nije zelena ivica
                            (wx/celX+1>=getWidth()/celX  || wy>=(getHeight()-28)/celY*celY-celY ||  matrica[wx/celX+1][(wy+celY)/celY]!=4))
                        wy++;
                    else if (wy<(getHeight()-28)/celY*celY-celY  && matrica[wx/celX][(wy+celY)/celY]==4)wy++;
                    // Clamps wy to the last row's pixel, (33-1)*3 = 96 on 33 rows.
                    if (wy>=(matrica[0].length-1)*celY) wy=(matrica[0].length-1)*celY;

                    if ((wy/celY+1<(getHeight()-28)/celY && matrica[wx/celX][wy/celY+1]==4) ||
                            (wy/celY+1<(getHeight()-28)/celY&&wx/celX-1>=0&&matrica[wx/celX-1][wy/celY+1]==4) ||
                            (wy/celY+1<(getHeight()-28)/celY&&wx/celX+1<=getWidth()/celX-1&&matrica[wx/celX+1][wy/celY+1]==4))

                        moze=true;
                    break;

                // Same rules as moving left, mirrored; here the free-cell and border-cell moves
                // share one condition.
                case Canvas.RIGHT:
                    rotate=DirectGraphics.ROTATE_270;

                    if (wx<getWidth()/celX*celX-celX-celX  && matrica[(wx+celX+celX)/celX][wy/celY]==2
                            || wx<getWidth()/celX*celX-celX-celX    &&  matrica[(wx+celX+celX)/celX][(wy-1)/celY]==2
                            || wx<getWidth()/celX*celX-celX-celX  &&   wy<(getHeight()-28)/celY*celY-celY   &&  matrica[(wx+celX+celX)/celX][(wy+celY)/celY]==2)
                    {
                        normal=false;
                        ClearOneCell(wx/celX,wy/celY);
                    } else
                    if ((wx<getWidth()/celX*celX-celX && matrica[(wx+celX)/celX][wy/celY]==0 &&
                            (wy/celY-1<0 || wx>=getWidth()/celX*celX-celX || matrica[(wx+celX)/celX][wy/celY-1]!=4)) && //da nije zelena ivica
                            (wy/celY+1>=(getHeight()-28)/celY  || wx>=getWidth()/celX*celX-celX || matrica[(wx+celX)/celX][wy/celY+1]!=4) ||
                            wx<getWidth()/celX*celX-celX && matrica[(wx+celX)/celX][wy/celY]==4)
                        wx++;
                    // Clamps wx to the last column's pixel, (42-1)*3 = 123 on 42 columns.
                    if (wx>=(matrica.length-1)*celX) wx=(matrica.length-1)*celX;
                    if ((wx/celX+1<getWidth()/celX &&matrica[wx/celX+1][wy/celY]==4)     ||
                            (wy/celY-1>=0&&wx/celX+1<getWidth()/celX&&matrica[wx/celX+1][wy/celY-1]==4)    ||
                            (wy/celY+1<(getHeight()-28)/celY&&wx/celX+1<getWidth()/celX&&matrica[wx/celX+1][wy/celY+1]==4))  moze=true;

                    break;

            }  //switch

            // Cell-corner step: a free cell under the player becomes trail, and the first one
            // records the trail's start cell.
            if (wx/celX*celX==wx && wy/celY*celY==wy)
            {
                if (matrica[wx/celX][wy/celY]==0) { //nulta
                    matrica[wx/celX][wy/celY]=2; // ovo je crvene
                    if (!crta) {
                        crta=true;
                        px=wx/celX;
                        py=wy/celY;  //pocetna tacka
                    }
                }
                //linija
                if (moze && count(2)>1) { //krajnja tacka  je u matrici
                    kx=wx/celX;
                    ky=wy/celY;
                    // Start and end cells become border so the path search in oivici can run
                    // between them over border cells only.
                    matrica[kx][ky]=4;
                    matrica[px][py]=4;

                    if (crta) {
                        // Order matters: oivici marks the border path between the ends as trail to
                        // complete a loop, oboji fills one side, updateEkran redraws and recounts,
                        // and only then can kill see the newly captured cells.
                        oivici(px,py,kx,ky);
                        oboji();

                        updateEkran();
                        kill();  // pucanje
                        crta=false;
                        // Turns any pixel still holding the trail value back to the free value
                        // after the redraw.
                        for (int i = 0; i < ekran.length; i++) {
                            if (ekran[i]==-3969) ekran[i]=-4096;
                        }
                        moze=false;
                    }
                } else {
                    // ne moze da vuce crtu


                    if (matrica[wx/celX][wy/celY]==4 && crta) {// proba da oboji
                        // Reaching a border cell while drawing without moze abandons the trail:
                        // every trail cell is freed and its pixels reset.
                        crta=false;

                        for (int i=0;i<matrica.length;i++) {
                            for (int j=0;j<matrica[0].length;j++) {
                                if (matrica[i][j]==2) {
                                    matrica[i][j]=0;
                                    ClearOneCell(i,j);
                                }
                            }
                        }

                    }
                    moze=false;
                }



                // Paints the trail colour on the current cell each corner step while drawing,
                // since updateEkran never draws trail cells.
                if (crta && normal) {
                    for (int k=0;k<celY;k++) { // drzi mi crvene
                        System.arraycopy(full,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                    }
                }
            }
        }
        else {
            // Riding mode: the player moves only onto trail cells and frees the cell just left
            // when it has no trail neighbour to the side, so the trail is wound back. It leaves
            // this mode, and stops drawing, as soon as no trail cell lies ahead.
            if (wx/celX*celX==wx && wy/celY*celY==wy) {
                tsmer=zsmer;
            }



            switch (tsmer) {
                case Canvas.UP:
                    rotate=0;

                    // The cell containing pixel wy-1 must be trail for the player to keep riding
                    // upward.
                    if (matrica[wx/celX][(wy-1)/celY]==2)
                        wy--;
                    else {
                        // On leaving the mode, the current cell is marked as trail again unless
                        // the cell beyond it is border.
                        normal=true;
                        crta=false;

                        if (wy/celY-1>=0 && matrica[wx/celX][wy/celY-1]!=4) {
                            matrica[wx/celX][wy/celY]=2;
                            paintOneCell(wx/celX,wy/celY);
                        }
                    }

                    if (wy<=0) wy=0;
                    // (wy-1+celY)/celY is the cell the player just left while moving up; it is
                    // freed and repainted only when neither side neighbour is trail.
                    if (!normal && (wy-1+celY)>=0 && matrica[wx/celX][(wy-1+celY)/celY]==2  &&
                            wx+celX<=(getWidth()/celX*celX)
                            &&matrica[(wx+celX)/celX][(wy-1+celY)/celY]!=2 &&
                            wx-1>=0&&matrica[(wx-1)/celX][(wy-1+celY)/celY]!=2)
                    {
                        matrica[wx/celX][(wy-1+celY)/celY]=0;

                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fall,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                        }
                    }
                    break;
                case Canvas.LEFT:
                    rotate=DirectGraphics.ROTATE_90;

                    if (matrica[(wx-1)/celX][wy/celY]==2)
                        wx--;
                    else {
                        normal=true;
                        crta=false;
                        if (wx/celX-1>=0 && matrica[wx/celX-1][wy/celY]!=4) {
                            matrica[wx/celX][wy/celY]=2;
                            paintOneCell(wx/celX,wy/celY);
                        }
                    }
                    if (wx<=0) wx=0;
                    if (!normal && (wx-1+celX)>=0 && matrica[(wx-1+celX)/celX][wy/celY]==2  &&
                            wy+celY<=((getHeight()/celY)*celY)
                            &&matrica[(wx-1+celX)/celX][(wy+celY)/celY]!=2&&
                            wy-1>=0&&matrica[(wx-1+celX)/celX][(wy-1)/celY]!=2)
                    {
                        matrica[(wx-1+celX)/celX][wy/celY]=0;

                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fall,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                        }
                    }

                    break;
                case Canvas.RIGHT:
                    rotate=DirectGraphics.ROTATE_270;

                    // Riding right stops one cell short of the right edge, at wx below (42-1)*3 =
                    // 123 on 42 columns.
                    if (wx<getWidth()/celX*celX-celX && matrica[(wx+celX)/celX][wy/celY]==2 )
                        wx++;
                    else {
                        System.out.println("ertgeg");
                        normal=true;
                        crta=false;
                        if (wx/celX+1<matrica.length && matrica[wx/celX+1][wy/celY]!=4) {
                            matrica[wx/celX][wy/celY]=2;
                            paintOneCell(wx/celX,wy/celY);
                        }
                    }
                    if (wx>=(matrica.length-1)*celX) wx=(matrica.length-1)*celX;
                    if (!normal &&  matrica[wx/celX][wy/celY]==2 &&
                            wy+celY<=(getHeight()/celY)*celY
                            &&matrica[wx/celX][(wy+celY)/celY]!=2&&
                            wy-1>=0&& matrica[wx/celX][(wy-1)/celY]!=2)
                    {
                        matrica[wx/celX][wy/celY]=0;
                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fall,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                        }
                    }
                    break;
                case Canvas.DOWN:
                    rotate=DirectGraphics.FLIP_VERTICAL;

                    if (wy<(getHeight()-28)/celY*celY-celY && matrica[wx/celX][(wy+celY)/celY]==2)
                        wy++;
                    else {
                        normal=true;
                        crta=false;
                        if (wy/celY+1<matrica[0].length && matrica[wx/celX][wy/celX+1]!=4) {
                            matrica[wx/celX][wy/celY]=2;
                            paintOneCell(wx/celX,wy/celY);
                        }
                    }
                    if (wy>=(matrica[0].length-1)*celY) wy=(matrica[0].length-1)*celY;
                    if (!normal &&  matrica[wx/celX][wy/celY]==2 &&
                            wx+celX<=(getWidth()/celX)*celX
                            &&matrica[(wx+celX)/celX][wy/celY]!=2&&
                            wx-1>=0&& matrica[(wx-1)/celX][wy/celY]!=2)
                    {
                        matrica[wx/celX][wy/celY]=0;
                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fall,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                        }
                    }
                    break;

            }
        }   //if normal

    }// od update

    /**
     * Variant of updateMain with looser movement: any cell that is not filled can be entered. The
     * trail's start cell is set one cell back against the direction of travel, a trail closes on
     * reaching any border cell, and leaving riding mode always re-marks the current cell as trail.
     */
    void updateMainJoco() {
        if (normal) {
            if(wx/celX*celX==wx && wy/celY*celY==wy) tsmer=zsmer;
            int koliko=0;
            switch (tsmer) {

                case Canvas.UP:
                    rotate=0;

                    if (wy>celY+1 && matrica[wx/celX][(wy-celY-1)/celY]==2
                            || wy>celY+1 &&  matrica[(wx-1)/celX][(wy-celY-1)/celY]==2
                            || wy>celY+1 &&  wx<(getWidth()/celX)*celX-celX// da nema ispod zida
                            &&  matrica[(wx+celX)/celX][(wy-celY-1)/celY]==2)
                    {

                        normal=false;
                        ClearOneCell(wx/celX,wy/celY);

                    } else  if (matrica[wx/celX][(wy-1)/celY]!=1)
                        wy--;

                    if (wy<=0) wy=0;


                    break;

                case Canvas.LEFT:
                    rotate=DirectGraphics.ROTATE_90;

                    if (wx>celX+1 && matrica[(wx-celX-1)/celX][wy/celY]==2
                            || wx>celX+1 &&  matrica[(wx-celX-1)/celX][(wy-1)/celY]==2
                            || wx>celX+1 &&  wy<((getHeight()-28)/celY)*celY-celY &&  matrica[(wx-celX-1)/celX][(wy+celY)/celY]==2)
                    {
                        normal=false;
                        ClearOneCell(wx/celX,wy/celY);
                    } else
                    if (matrica[(wx-1)/celX][wy/celY]!=1)
                        wx--;


                    if (wx<=0) wx=0;
                    break;

                case Canvas.DOWN:
                    rotate=DirectGraphics.FLIP_VERTICAL;

                    if (wy<(getHeight()-28)/celY*celY-celY-celY && matrica[wx/celX][(wy+celY+celY)/celY]==2
                            || wy<(getHeight()-28)/celY*celY-celY-celY &&  matrica[(wx-1)/celX][(wy+celY+celY)/celY]==2
                            ||   wy<(getHeight()-28)/celY*celY-celY-celY &&  wx<getWidth()/celX*celX-celX // da nema zaleva
                            &&  matrica[(wx+celX)/celX][(wy+celY+celY)/celY]==2)
                    {
                        normal=false;
                        ClearOneCell(wx/celX,wy/celY);
                    } else
                    if (wy<(getHeight()-28)/celY*celY-celY  &&   matrica[wx/celX][(wy+celY)/celY]!=1)
                        wy++;

                    if (wy>=(matrica[0].length-1)*celY) wy=(matrica[0].length-1)*celY;


                    break;

                case Canvas.RIGHT:
                    rotate=DirectGraphics.ROTATE_270;

                    if (wx<getWidth()/celX*celX-celX-celX  && matrica[(wx+celX+celX)/celX][wy/celY]==2
                            || wx<getWidth()/celX*celX-celX-celX    &&  matrica[(wx+celX+celX)/celX][(wy-1)/celY]==2
                            || wx<getWidth()/celX*celX-celX-celX  &&   wy<(getHeight()-28)/celY*celY-celY   &&  matrica[(wx+celX+celX)/celX][(wy+celY)/celY]==2)
                    {
                        normal=false;
                        ClearOneCell(wx/celX,wy/celY);
                    } else
                    if (wx<getWidth()/celX*celX-celX  && matrica[(wx+celX)/celX][wy/celY]!=1)
                        wx++;

                    if (wx>=(matrica.length-1)*celX) wx=(matrica.length-1)*celX;
                    break;

            }  //switch

            if (wx/celX*celX==wx && wy/celY*celY==wy)
            {
                if (matrica[wx/celX][wy/celY]==0) { //nulta
                    matrica[wx/celX][wy/celY]=2; // ovo je crvene
                    if (!crta) {
                        crta=true;
                        px=wx/celX;
                        py=wy/celY;  //pocetna tacka
                        // The start point moves back to the cell the player came from, which lies
                        // outside the free area it just entered.
                        switch (tsmer) {
                            case Canvas.UP:
                                py++;
                                break;


                            case Canvas.LEFT:
                                px++;
                                break;


                            case Canvas.RIGHT:

                                px--;


                                break;

                            case Canvas.DOWN:
                                py--;

                                break;

                        }

                    }
                }
                // Any border cell under a drawing player closes the trail here; there is no moze
                // or trail-count condition.
                if (matrica[wx/celX][wy/celY]==4) { //krajnja tacka
                    kx=wx/celX;
                    ky=wy/celY;
                    if (crta) {

                        oivici(px,py,kx,ky);

                        oboji();

                        updateEkran();
                        kill();  // pucanje
                        crta=false;
                        for (int i=0;i<ekran.length;i++) {
                            if (ekran[i]==-3969) ekran[i]=-4096;
                        }
                    }
                }
                if (crta && normal) {
                    for (int k=0;k<celY;k++) { // drzi mi crvene
                        System.arraycopy(full,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                    }
                }
            }
        }
        else {
            if (wx/celX*celX==wx && wy/celY*celY==wy) {
                tsmer=zsmer;
            }


            switch (tsmer) {
                case Canvas.UP:
                    rotate=0;

                    if (matrica[wx/celX][(wy-1)/celY]==2)
                        wy--;
                    else {
                        normal=true;
                        matrica[wx/celX][wy/celY]=2;
                        paintOneCell(wx/celX,wy/celY);
                    }
                    if (wy<=0) wy=0;
                    if (!normal && (wy-1+celY)>=0 && matrica[wx/celX][(wy-1+celY)/celY]==2  &&
                            wx+celX<=(getWidth()/celX*celX)
                            &&matrica[(wx+celX)/celX][(wy-1+celY)/celY]!=2&&
                            wx-1>=0&&matrica[(wx-1)/celX][(wy-1+celY)/celY]!=2)
                    {
                        matrica[wx/celX][(wy-1+celY)/celY]=0;

                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fall,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                        }
                    }
                    break;
                case Canvas.LEFT:
                    rotate=DirectGraphics.ROTATE_90;

                    if (matrica[(wx-1)/celX][wy/celY]==2)
                        wx--;
                    else {
                        normal=true;
                        matrica[wx/celX][wy/celY]=2;
                        paintOneCell(wx/celX,wy/celY);
                    }
                    if (wx<=0) wx=0;
                    if (!normal && (wx-1+celX)>=0 && matrica[(wx-1+celX)/celX][wy/celY]==2  &&
                            wy+celY<=((getHeight()/celY)*celY)
                            &&matrica[(wx-1+celX)/celX][(wy+celY)/celY]!=2&&
                            wy-1>=0&&matrica[(wx-1+celX)/celX][(wy-1)/celY]!=2)
                    {
                        matrica[(wx-1+celX)/celX][wy/celY]=0;

                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fall,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                        }
                    }

                    break;
                case Canvas.RIGHT:
                    rotate=DirectGraphics.ROTATE_270;

                    if (wx<getWidth()/celX*celX-celX && matrica[(wx+celX)/celX][wy/celY]==2 )
                        wx++;
                    else {
                        System.out.println("ertgeg");
                        normal=true;
                        matrica[wx/celX][wy/celY]=2;
                        paintOneCell(wx/celX,wy/celY);
                    }
                    if (wx>=(matrica.length-1)*celX) wx=(matrica.length-1)*celX;
                    if (!normal &&  matrica[wx/celX][wy/celY]==2 &&
                            wy+celY<=(getHeight()/celY)*celY
                            &&matrica[wx/celX][(wy+celY)/celY]!=2&&
                            wy-1>=0&& matrica[wx/celX][(wy-1)/celY]!=2)
                    {
                        matrica[wx/celX][wy/celY]=0;
                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fall,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                        }
                    }
                    break;
                case Canvas.DOWN:
                    rotate=DirectGraphics.FLIP_VERTICAL;

                    if (wy<(getHeight()-28)/celY*celY-celY && matrica[wx/celX][(wy+celY)/celY]==2)
                        wy++;
                    else {
                        normal=true;
                        matrica[wx/celX][wy/celY]=2;
                        paintOneCell(wx/celX,wy/celY);
                    }
                    if (wy>=(matrica[0].length-1)*celY) wy=(matrica[0].length-1)*celY;
                    if (!normal &&  matrica[wx/celX][wy/celY]==2 &&
                            wx+celX<=(getWidth()/celX)*celX
                            &&matrica[(wx+celX)/celX][wy/celY]!=2&&
                            wx-1>=0&& matrica[(wx-1)/celX][wy/celY]!=2)
                    {
                        matrica[wx/celX][wy/celY]=0;
                        for (int k=0;k<celY;k++) {
                            System.arraycopy(fall,0,ekran,wy/celY*sirinaEkrana*celY+wx/celX*celX+(k*sirinaEkrana),fill.length);
                        }
                    }
                    break;

            }
        }   //if normal

    }// od update

    /**
     * Paints the trail row into both pixel rows of cell (x,y); cells in the last column or row,
     * and coordinates outside the grid, are ignored.
     */
    void paintOneCell(int x,int y) {
        if (x>=0 && x<matrica.length-1 && y>=0 && y<matrica[0].length-1) {
            for (int k=0;k<celY;k++) { // drzi mi crvene
                System.arraycopy(full,0,ekran,y*sirinaEkrana*celY+x*celX+(k*sirinaEkrana),fill.length);
            }
        }
    }

    /**
     * Same bounds as paintOneCell, but writes the free-cell row.
     */
    void ClearOneCell(int x,int y) {
        if (x>=0 && x<matrica.length-1 && y>=0 &&y<matrica[0].length-1 ) {
            for (int k=0;k<celY;k++) {
                System.arraycopy(fall,0,ekran,y*sirinaEkrana*celY+x*celX+(k*sirinaEkrana),fill.length);
            }
        }
    }


    /**
     * Breadth-first search over border cells from (tx,ty) to (dx,dy) by repeated full-grid scans:
     * pass korak labels every unvisited border neighbour of a cell at step korak with korak+1.
     * Returns false once korak exceeds the number of border cells; on success brojCvorova holds
     * the step count of the destination.
     */
    boolean nadjiPut2(int tx,int ty, int dx,int dy)
    {

        for (int i=0;i<matrica.length;i++) {
            for (int j=0;j<matrica[0].length;j++) {
                if (matrica[i][j]==4) maska[i][j]=-1;
                else maska[i][j]=-2;
            }
        }



        System.out.println(" sx "+tx+" sy "+ty+" dx " +dx+ " dy " +dy);
        // The start is labelled 0 even if it is not a border cell.
        maska[tx][ty]=0;// ovo je start


        short korak=0;
        boolean izlaz=false;


        // Each pass visits only cells at the current step, so cells labelled during the pass are
        // handled in the next one.
        while (!izlaz){                     // validan put -1
            outer: for (int i=0;i<maska.length;i++) {
                for (int j=0;j<maska[0].length;j++) {
                    if (maska[i][j]==korak) {
                        if  (i==dx && j==dy){
                            izlaz=true;
                            break outer;
                        }
                        // Neighbours outside the grid throw an index exception, which is caught
                        // and skipped.
                        try {if (maska[i-1][j]==-1)  maska[i-1][j]=korak+1;	} catch (Exception e) {}
                        try {if (maska[i+1][j]==-1)  maska[i+1][j]=korak+1;	} catch (Exception e) {}
                        try {if (maska[i][j-1]==-1)  maska[i][j-1]=korak+1;	} catch (Exception e) {}
                        try {if (maska[i][j+1]==-1)  maska[i][j+1]=korak+1;	} catch (Exception e) {}
                    }
                }
            }

            // No path can be longer than the border-cell count, so this bounds the loop when the
            // destination is unreachable.
            if (korak>count(4)) return false;
            korak++;
        }
        brojCvorova=korak; // pronasao
        System.out.println("izasao");
        return true;

    }



    /**
     * Walks back from the destination through the labels left in maska, each step moving to a
     * neighbour labelled one less than daljina, and writes the cells into noviPut from the end
     * toward the front. maska is reset afterwards.
     */
    void napraviPut2(int tx, int ty, int dx, int dy) {

        int i,j;
        int daljina=brojCvorova-1;// posto krece od nule
        noviPut =new int[(daljina+1)*2];
        noviPut[noviPut.length-2]=dx;
        noviPut[noviPut.length-1]=dy;
        int sx=dx;
        int sy=dy;
        while (daljina>=1) {
            if (sx>0 && maska[sx-1][sy]==daljina-1) sx--;
            else if (sx<maska.length-1 && maska[sx+1][sy]==daljina-1) sx++;
            else if (sy>0 && maska[sx][sy-1]==daljina-1) sy--;
            else if (sy<maska[0].length-1 && maska[sx][sy+1]==daljina-1) sy++;

            daljina--;
            noviPut[2*(daljina+1)-2]=sx;
            noviPut[2*(daljina+1)-1]=sy;
        }


        // Restores maska to the same -1/-2 pattern nadjiPut2 builds at its start.
        for (i=0;i<matrica.length;i++) {
            for (j=0;j<matrica[0].length;j++) {
                if (matrica[i][j]==4) maska[i][j]=-1;
                else maska[i][j]=-2;
            }

        }

    }

    /**
     * Marks the border cells on the path between the trail's two ends as trail, so trail and path
     * together enclose the area oboji fills; when no path is found the grid is left as is.
     */
    void oivici(int startx,int starty,int stopx,int stopy) {
        if (nadjiPut2(startx,starty,stopx,stopy)) {
            napraviPut2(startx, starty,stopx,stopy);
            for (int i = 0; i < noviPut.length; i+=2) {
                matrica[noviPut[i]][noviPut[i + 1]] = 2;
            }
        }
    }



    /**
     * Counts cells with code q by a full scan; the callers use it in loop conditions, so each call
     * costs one grid pass.
     */
    int count(int q) {
        int tmp=0;
        for (int i=0;i<matrica.length;i++) {
            for (int j=0;j<matrica[0].length;j++) {
                if (matrica[i][j]==q) tmp++;
            }
        }
        return tmp;
    }

    /**
     * Prints the grid transposed, one row per y with x across, padding values and indices below 10
     * or non-negative to the same width.
     */
    void stampajMatricu(int mat[][]) {
        String razmak="";
        System.out.print("  ");
        for (int w=0;w<mat.length;w++) {
            if (w>9) {
                razmak=" ";
            } else razmak="  ";
            System.out.print(razmak+w);
        }
        System.out.println();
        for (int i=0;i<mat[0].length;i++) {
            if (i>9) {
                razmak="";
            } else razmak=" ";
            System.out.print(razmak+""+i);

            for (int j=0;j<mat.length;j++) {

                if (mat[j][i]>9 || mat[j][i]<0) {
                    razmak=" ";
                } else razmak="  ";
                System.out.print(razmak+""+(mat[j][i]));
            }
            System.out.println();
        }
    }

    /**
     * Fills one side of the closed trail: seeds a flood fill from a free cell next to a trail
     * cell, keeps whichever side is smaller, converts trail, fill and old border to filled, then
     * marks every filled cell touching a free cell (diagonals included) as border.
     */
    void oboji() {
        int xx=0,yy=0;
        boolean kr=false;
        for (int i=0;i<matrica.length;i++) {
            for (int j=0;j<matrica[0].length;j++) {
                if (j<matrica[0].length-1 && matrica[i][j]==2 &&matrica[i][j+1]==0) {
                    xx=i;
                    yy=j+1;
                    kr=true;
                    break;
                }
                if (kr ) break;//pokusaj

            }
        }
        // The second scan looks for free cells to the right of trail cells; if neither scan finds
        // one, the fill starts from cell (0,0).
        if (!kr) {
            for (int i=0;i<matrica.length;i++) {
                for (int j=0;j<matrica[0].length;j++) {
                    if (i<matrica.length-1 && matrica[i][j]==2 &&matrica[i+1][j]==0) {
                        xx=i+1;
                        yy=j;
                        kr=true;
                        break;
                    }
                    if (kr ) break;//pokusaj

                }

            }
        }
        jedan(xx,yy);
        // If the marked side is larger than the rest, marks and free cells are swapped, so the
        // smaller side is captured: 500 marked against 300 free captures the 300.
        if (count(3)>count(0)) {
            for (int i=0;i<matrica.length;i++) {
                for (int j=0;j<matrica[0].length;j++) {
                    if (matrica[i][j]==3) {
                        matrica[i][j]=0;
                    } else if ( matrica[i][j]==0 ) matrica[i][j]=3;
                }
            }
        }
        // Three points per captured cell: 300 cells give 900.
        score+=3*count(3);
        for (int i=0;i<matrica.length;i++) {
            for (int j=0;j<matrica[0].length;j++) {
                if (matrica[i][j]==2 ||  matrica[i][j]==3 || matrica[i][j]==4) matrica[i][j]=1;
            }
        }
        // Only free cells count as neighbours, so cells turned into border during this pass do not
        // affect later ones and the scan order does not matter.
        for (int i=0;i<matrica.length;i++) {
            for (int j=0;j<matrica[0].length;j++) {
                if (matrica[i][j]==1) {
                    if (i<matrica.length-1&&j<matrica[0].length-1&&matrica[i+1][j+1]==0) matrica[i][j]=4;
                    else if (i>0&&j<matrica[0].length-1&&matrica[i-1][j+1]==0) matrica[i][j]=4;
                    else if (i<matrica.length-1&&j>0&&matrica[i+1][j-1]==0) matrica[i][j]=4;
                    else if (i>0&&j>0&&matrica[i-1][j-1]==0) matrica[i][j]=4;
                    else if (j<matrica[0].length-1&&matrica[i][j+1]==0) matrica[i][j]=4;
                    else if (i<matrica.length-1&&matrica[i+1][j]==0) matrica[i][j]=4;
                    else if (j>0&&matrica[i][j-1]==0) matrica[i][j]=4;
                    else if (i>0&&matrica[i-1][j]==0) matrica[i][j]=4;
                }
            }
        }

    }

    /**
     * Older form of oboji: only the seed scan below trail cells, and the conversion to filled and
     * the new-border test run in the same pass.
     */
    void obojiOld() {
        int xx=0,yy=0;
        boolean kr=false;

        for (int i=0;i<matrica.length;i++) {
            for (int j=0;j<matrica[0].length;j++) {
                if ((j<matrica[0].length-1) && matrica[i][j]==2 &&matrica[i][j+1]==0) {
                    xx=i;
                    yy=j+1;
                    kr=true;
                    break;
                }
                if (kr ) break;//pokusaj

            }
        }

        jedan(xx,yy);
        if (count(3)>count(0)) {
            for (int i=0;i<matrica.length;i++) {
                for (int j=0;j<matrica[0].length;j++) {
                    if (matrica[i][j]==3) {
                        matrica[i][j]=0;
                    }else if ( matrica[i][j]==0 ) matrica[i][j]=3;
                }
            }
        }
        for (int i=0;i<matrica.length;i++) {
            for (int j=0;j<matrica[0].length;j++) {
                if (matrica[i][j]==2 ||  matrica[i][j]==3) matrica[i][j]=1; //oznacava
                if (matrica[i][j]==1) {

                    if (i<matrica[0].length-1&&j<matrica[0].length-1&&matrica[i+1][j+1]==0) matrica[i][j]=4;
                    else if (i>0&&j<matrica[0].length-1&&matrica[i-1][j+1]==0) matrica[i][j]=4;
                    else if (i<matrica[0].length-1&&j>0&&matrica[i+1][j-1]==0) matrica[i][j]=4;
                    else if (i>0&&j>0&&matrica[i-1][j-1]==0) matrica[i][j]=4;
                    else if (j<matrica[0].length-1&&matrica[i][j+1]==0) matrica[i][j]=4;
                    else if (i<matrica[0].length-1&&matrica[i+1][j]==0) matrica[i][j]=4;
                    else if (j>0&&matrica[i][j-1]==0) matrica[i][j]=4;
                    else if (i>0&&matrica[i-1][j]==0) matrica[i][j]=4;
                }
            }
        }

    }

    /**
     * Recursive four-way flood fill: marks (x1,y1) with 3 whatever its value and recurses into
     * each free neighbour, so recursion depth grows with the size of the free region.
     */
    void jedan(int x1,int y1) {
        matrica[x1][y1]=3;//stiklirana
        if (x1<matrica.length-1 && matrica[x1+1][y1]==0) jedan(x1+1,y1);
        if (x1>0 && matrica[x1-1][y1]==0) jedan(x1-1,y1);
        if (y1<matrica[0].length-1 && matrica[x1][y1+1]==0) jedan(x1,y1+1);
        if (y1>0 && matrica[x1][y1-1]==0) jedan(x1,y1-1);
    }

    /**
     * Parity fill: in each column a switch flips at trail cells followed by a free cell or the
     * column end; free cells are counted per switch state, and the smaller group, plus all trail
     * cells, becomes filled.
     */
    void oboji1() {
        int neparno=0,parno=0; //brojanje nule
        boolean prekidac=false;
        boolean once=true;
        for (int i=0;i<matrica.length;i++) {
            prekidac=false; // vertikalno ide
            for (int j=0;j<matrica[0].length;j++) {
                if (matrica[i][j]==0) {
                    if (prekidac) neparno++;
                    else parno++;
                } else if (matrica[i][j]==2 && ((j<matrica[0].length-1 &&
                        matrica[i][j+1]==0) || j==matrica[0].length-1))
                {

                    prekidac=!prekidac;

                }
            }
        }
        boolean boji=false;
        if (neparno>=parno) {
            boji=true;
        }

        for (int i=0;i<matrica.length;i++) {
            prekidac=false;
            for (int j=0;j<matrica[0].length;j++) {

                if (matrica[i][j]==0) {
                    if (prekidac!=boji) { matrica[i][j]=1; }//obojeno
                } else if (matrica[i][j]==2) {
                    matrica[i][j]=1;
                    if (j<matrica[0].length-1 && matrica[i][j+1]!=2) prekidac=!prekidac;
                }
            }
        }
    }

    // UCITAVANJE SLIKA
    short[] loadOneImage(String url,int bytes) {
        // bytes must be at least the resource size: load reads up to that many bytes into a
        // buffer that size, and createImage parses all of it.
        Image img = DirectUtils.createImage(load(url,bytes) , 0 , bytes);
        // The decoded image is read back as 4444 ARGB shorts, row-major with the image width as
        // scan length, so its width and height must match the width and height paint passes for
        // it.
        int frameWidth = img.getWidth();
        int frameHeight = img.getHeight();
        short ret[]=new short[frameWidth*frameHeight];
        System.out.println(url+":"+ret.length+":"+ret.length);
        DirectGraphics dg = DirectUtils.getDirectGraphics(img.getGraphics());
        dg.getPixels( ret , 0 , frameWidth , 0 , 0 , frameWidth , frameHeight ,  DirectGraphics.TYPE_USHORT_4444_ARGB );
        return ret;
    }

    /**
     * Cuts a sheet into frameWidth x frameHeight frames indexed row by row: a 30x20 sheet of 10x10
     * frames gives w=3, h=2, and frame (i=1, j=1) lands at index 1+1*3 = 4.
     */
    short[][] loadImage(String url,int bytes,int frameWidth,int frameHeight) {
        Image img = DirectUtils.createImage(load(url,bytes) , 0 , bytes);
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        // Returns null when both dimensions leave a remainder against the frame size.
        if (imgW-(imgW/frameWidth)*frameWidth!=0 && imgH-(imgH/frameHeight)*frameHeight!=0) {
            System.out.println("Greska u podacima!!!:"+url);
            return null;
        }
        short ret[][]=new short[(imgW/frameWidth)*(imgH/frameHeight)][frameWidth*frameHeight];
        System.out.println(url+":"+ret.length+":"+ret[0].length);
        DirectGraphics dg = DirectUtils.getDirectGraphics(img.getGraphics());
        int w=imgW/frameWidth;
        int h=imgH/frameHeight;
        for (int i=0;i<w;i++) {
            for (int j=0;j<h;j++) {
                dg.getPixels( ret[i+j*w]  , 0 , frameWidth , i*frameWidth , j*frameHeight , frameWidth , frameHeight ,  DirectGraphics.TYPE_USHORT_4444_ARGB );
            }
        }
        return ret;
    }

    /**
     * Reads up to n bytes, stopping early at end of stream; unread entries stay 0. A missing
     * resource makes getResourceAsStream return null, and the resulting exception is printed and
     * the buffer still returned.
     */
    byte[] load(String ime,int n)  {
        InputStream in=getClass().getResourceAsStream(ime);
        byte[] b=new byte[n];
        try {
            int r=0,k;
            while (r<n && (k=in.read(b,r,n-r))>0) r+=k;
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Sets one colour per level 0..6; any other level leaves the current colour unchanged.
     */
    void boja(Graphics g) {
        switch (brojNivoa) {

            case 0:
                g.setColor(0x993300);
                break;
            case 1:
                g.setColor(0xff6600);
                break;
            case 2:
                g.setColor(0x009900);
                break;
            case 3:
                g.setColor(0x006666);
                break;
            case 4:
                g.setColor(0x6600ff);
                break;
            case 5:
                g.setColor(0x660066);
                break;
            case 6:
                g.setColor(0x666666);
                break;

        }
    }


}
