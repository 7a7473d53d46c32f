/*
 * Runs the high-score name dialog as a ScreenState with multi-tap keypad entry. open takes over
 * GameScreen.currentState and slides a white panel up. Each key release then edits text. render
 * draws the dialog into the shared back buffer on every frame. The blink counter serves both as
 * the blinking cursor and as the timeout that decides whether a repeated digit key cycles the last
 * letter or appends a new one. Code -6 saves the name with controller.score through
 * controller.highScores, and -7 discards it. Both paths call close, which sets controller.state to
 * 7 and gives the screen back to the controller.
 */
package tank;

import javax.microedition.lcdui.Canvas;

public class HighScoreEntry extends ScreenState {
    private GameScreen canvas;
    /**
     * Guards open against reentry and makes key and render calls do nothing while the dialog is
     * closed.
     */
    boolean active = false;
    /**
     * One-element buffer holding the character that ended the text before the current key was
     * handled.
     */
    char[] lastChar;
    GameController controller;
    String text;
    /**
     * Top-left corner of the entry area, 45 pixels above the canvas bottom; the name is drawn
     * relative to it.
     */
    Point dialog;
    /**
     * Limit on text length, counting the leading space that text always starts with, so nine
     * characters can be typed.
     */
    int maxLength;
    /**
     * Set to 9 when no character is pending, so the next key appends and the cursor shows. Set to
     * 0 after a digit key; render then counts it back up, one per frame, and a repeat of the same
     * key within that window replaces the last character.
     */
    int blink;
    
    public HighScoreEntry(){
        
    }
    
    /**
     * Must run before open or onKeyReleased, because it creates dialog, lastChar and the initial
     * text. Starting text with one space keeps charAt(len-1) valid on the first key.
     */
    public void attach(GameScreen inputCanvas){
        canvas = inputCanvas;
        dialog = new Point();
        dialog.setXY(0,canvas.getHeight()-45);
        text = " ";
        lastChar = new char[1];
        maxLength = 10;
    }
    
    
    public void open(GameController newController){
        // A second open while the dialog is showing keeps the current text instead of resetting
        // it.
        if (active) return;
        controller = newController;
        // Starts with no pending character, so the first digit key appends.
        blink = 9;
        active = true;
        text = " ";
        // From here on GameScreen sends keys and render calls to this dialog instead of the
        // controller.
        canvas.currentState = this;
        // Fills a white band 45 pixels tall one row higher on each pass, from the canvas bottom up
        // to dialog.y. With a height of 208, dialog.y is 163 and the loop runs 45 times.
        for(int y = canvas.getHeight();y > (dialog.y);y--){
            canvas.bufferGraphics.setColor(255, 255, 255);
            canvas.bufferGraphics.fillRect(dialog.x+5, y, canvas.getWidth()-10, 45);
            canvas.repaint();
        }
    }
    
    public void stopTimer(){
        canvas.stopTimer();
    }
    
    /**
     * Presses are ignored; all editing happens on release.
     */
    public void onKeyPressed(int keyCode) {
        if (!active) return;
    }
    
    public void onKeyReleased(int keyCode) {
        if (!active) return;
        // len and lastChar are taken before any edit, so every branch below compares and cuts
        // against the text as it was when the key arrived.
        int len = text.length();
        lastChar[0] = text.charAt(len-1); 
        switch (keyCode) {
            case -7:
                // Cancel leaves the high-score list untouched.
                active = false;
                close();
                break;
            case -6:
                // Saves the text as shown, including its leading space.
                controller.highScores.addScore(text ,controller.score);
                active = false;
                close();
                break;
            case -3:
                // Deletion stops at length 1, so the leading space stays and charAt(len-1) never
                // goes out of range. Resetting blink makes the next digit start a new character.
                if(text.length()>1)
                    text = text.substring(0,text.length()-1);
                blink = 9;
                break;
            // Multi-tap cycle for key 1: . then @ then & then 1 and back to a dot. A replacement
            // swaps one character, so it needs no length check.
            case Canvas.KEY_NUM1:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '.':
                            text = text.substring(0,len-1);
                            text = text+"@";
                        break;
                        case '@':
                            text = text.substring(0,len-1);
                            text = text+"&";
                        break;
                        case '1':
                            text = text.substring(0,len-1);
                            text = text+".";
                        break;
                        case '&':
                            text = text.substring(0,len-1);
                            text = text+"1";
                        break;
                        // The last character belongs to another key's cycle, for example a letter
                        // typed just before with a different key, so a new dot is appended while
                        // there is room.
                        default:
                            if (text.length() < maxLength) text = text+".";
                    }
                } else {
                    if (text.length() < maxLength) text = text+".";
                }
                // Opens the repeat window: render raises blink to 9 over nine frames, and only a
                // press before that cycles.
                blink = 0;
                break;
            // Key 2 cycles a, b, c, A, B, C, 2. Example: from " " a press gives " a"; a second
            // press within the window gives " b"; a press after blink reaches 9 gives " ba".
            case Canvas.KEY_NUM2:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '2':
                            text = text.substring(0,len-1);
                            text = text+"a";
                        break;
                        case 'a': 
                            text = text.substring(0,len-1);
                            text = text+"b";
                        break;
                        case 'b': 
                            text = text.substring(0,len-1);
                            text = text+"c";
                        break;
                        case 'c': 
                            text = text.substring(0,len-1);
                            text = text+"A";
                        break;
                        case 'A':
                            text = text.substring(0,len-1);
                            text = text+"B";
                        break;
                        case 'B':
                            text = text.substring(0,len-1);
                            text = text+"C";
                        break;
                        case 'C':
                            text = text.substring(0,len-1);
                            text = text+"2";
                        break;
                        default:
                           // A quick press of 2 after a different key finds a character outside
                           // this cycle, so it appends 'a' instead of replacing.
                           if (text.length() < maxLength) text = text+"a";
                    }
                } else {
                    if (text.length() < maxLength) text = text+"a";
                }
                blink = 0;
                break;
            // Key 3 cycles d, e, f, D, E, F, 3 the same way, appending 'd' when no cycle applies.
            case Canvas.KEY_NUM3:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '3':
                            text = text.substring(0,len-1);
                            text = text+"d";
                        break;
                        case 'd': 
                            text = text.substring(0,len-1);
                            text = text+"e";
                        break;
                        case 'e': 
                            text = text.substring(0,len-1);
                            text = text+"f";
                        break;
                        case 'f': 
                            text = text.substring(0,len-1);
                            text = text+"D";
                        break;
                        case 'D':
                            text = text.substring(0,len-1);
                            text = text+"E";
                        break;
                        case 'E':
                            text = text.substring(0,len-1);
                            text = text+"F";
                        break;
                        case 'F':
                            text = text.substring(0,len-1);
                            text = text+"3";
                        break;
                        default:
                            if (text.length() < maxLength) text = text+"d";
                    }
                } else {
                    if (text.length() < maxLength) text = text+"d";
                }
                blink = 0;
                break;
            // Key 4 cycles g, h, i, G, H, I, 4.
            case Canvas.KEY_NUM4:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '4':
                            text = text.substring(0,len-1);
                            text = text+"g";
                        break;
                        case 'g': 
                            text = text.substring(0,len-1);
                            text = text+"h";
                        break;
                        case 'h': 
                            text = text.substring(0,len-1);
                            text = text+"i";
                        break;
                        case 'i': 
                            text = text.substring(0,len-1);
                            text = text+"G";
                        break;
                        case 'G':
                            text = text.substring(0,len-1);
                            text = text+"H";
                        break;
                        case 'H':
                            text = text.substring(0,len-1);
                            text = text+"I";
                        break;
                        case 'I':
                            text = text.substring(0,len-1);
                            text = text+"4";
                        break;
                        default:
                            if (text.length() < maxLength) text = text+"g";
                    }
                } else {
                    if (text.length() < maxLength) text = text+"g";
                }
                blink = 0;
                break;
            // Key 5 cycles j, k, l, J, K, L, 5.
            case Canvas.KEY_NUM5:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '5':
                            text = text.substring(0,len-1);
                            text = text+"j";
                        break;
                        case 'j': 
                            text = text.substring(0,len-1);
                            text = text+"k";
                        break;
                        case 'k': 
                            text = text.substring(0,len-1);
                            text = text+"l";
                        break;
                        case 'l': 
                            text = text.substring(0,len-1);
                            text = text+"J";
                        break;
                        case 'J':
                            text = text.substring(0,len-1);
                            text = text+"K";
                        break;
                        case 'K':
                            text = text.substring(0,len-1);
                            text = text+"L";
                        break;
                        case 'L':
                            text = text.substring(0,len-1);
                            text = text+"5";
                        break;
                        default:
                            if (text.length() < maxLength) text = text+"j";
                    }
                } else {
                    if (text.length() < maxLength) text = text+"j";
                }
                blink = 0;
                break;
            // Key 6 cycles m, n, o, M, N, O, 6.
            case Canvas.KEY_NUM6:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '6':
                            text = text.substring(0,len-1);
                            text = text+"m";
                        break;
                        case 'm': 
                            text = text.substring(0,len-1);
                            text = text+"n";
                        break;
                        case 'n': 
                            text = text.substring(0,len-1);
                            text = text+"o";
                        break;
                        case 'o': 
                            text = text.substring(0,len-1);
                            text = text+"M";
                        break;
                        case 'M':
                            text = text.substring(0,len-1);
                            text = text+"N";
                        break;
                        case 'N':
                            text = text.substring(0,len-1);
                            text = text+"O";
                        break;
                        case 'O':
                            text = text.substring(0,len-1);
                            text = text+"6";
                        break;
                        default:
                            if (text.length() < maxLength) text = text+"m";
                    }
                } else {
                    if (text.length() < maxLength) text = text+"m";
                }
                blink = 0;
                break;
            // Key 7 has four letters: p, q, r, s, P, Q, R, S, 7.
            case Canvas.KEY_NUM7:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '7':
                            text = text.substring(0,len-1);
                            text = text+"p";
                        break;
                        case 'p': 
                            text = text.substring(0,len-1);
                            text = text+"q";
                        break;
                        case 'q': 
                            text = text.substring(0,len-1);
                            text = text+"r";
                        break;
                        case 'r': 
                            text = text.substring(0,len-1);
                            text = text+"s";
                        break;
                        case 's': 
                            text = text.substring(0,len-1);
                            text = text+"P";
                        break;
                        case 'P':
                            text = text.substring(0,len-1);
                            text = text+"Q";
                        break;
                        case 'Q':
                            text = text.substring(0,len-1);
                            text = text+"R";
                        break;
                        case 'R':
                            text = text.substring(0,len-1);
                            text = text+"S";
                        break;
                        case 'S':
                            text = text.substring(0,len-1);
                            text = text+"7";
                        break;
                        default:
                            if (text.length() < maxLength) text = text+"p";
                    }
                } else {
                    if (text.length() < maxLength) text = text+"p";
                }
                blink = 0;
                break;
            // Key 8 cycles t, u, v, T, U, V, 8.
            case Canvas.KEY_NUM8:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '8':
                            text = text.substring(0,len-1);
                            text = text+"t";
                        break;
                        case 't': 
                            text = text.substring(0,len-1);
                            text = text+"u";
                        break;
                        case 'u': 
                            text = text.substring(0,len-1);
                            text = text+"v";
                        break;
                        case 'v': 
                            text = text.substring(0,len-1);
                            text = text+"T";
                        break;
                        case 'T':
                            text = text.substring(0,len-1);
                            text = text+"U";
                        break;
                        case 'U':
                            text = text.substring(0,len-1);
                            text = text+"V";
                        break;
                        case 'V':
                            text = text.substring(0,len-1);
                            text = text+"8";
                        break;
                        default:
                            if (text.length() < maxLength) text = text+"t";
                    }
                } else {
                    if (text.length() < maxLength) text = text+"t";
                }
                blink = 0;
                break;
            // Key 9 has four letters: w, x, y, z, W, X, Y, Z, 9.
            case Canvas.KEY_NUM9:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '9':
                            text = text.substring(0,len-1);
                            text = text+"w";
                        break;
                        case 'w': 
                            text = text.substring(0,len-1);
                            text = text+"x";
                        break;
                        case 'x': 
                            text = text.substring(0,len-1);
                            text = text+"y";
                        break;
                        case 'y': 
                            text = text.substring(0,len-1);
                            text = text+"z";
                        break;
                        case 'z': 
                            text = text.substring(0,len-1);
                            text = text+"W";
                        break;
                        case 'W':
                            text = text.substring(0,len-1);
                            text = text+"X";
                        break;
                        case 'X':
                            text = text.substring(0,len-1);
                            text = text+"Y";
                        break;
                        case 'Y':
                            text = text.substring(0,len-1);
                            text = text+"Z";
                        break;
                        case 'Z':
                            text = text.substring(0,len-1);
                            text = text+"9";
                        break;
                        default:
                            if (text.length() < maxLength) text = text+"w";
                    }
                } else {
                    if (text.length() < maxLength) text = text+"w";
                }
                blink = 0;
                break;
            // Key 0 toggles between a space and 0. From " a", two quick presses give " a " and
            // then " a0".
            case Canvas.KEY_NUM0:
                if (blink < 9){
                    switch(lastChar[0]){
                        case '0':
                            text = text.substring(0,len-1);
                            text = text+" ";
                        break;
                        case ' ': 
                            text = text.substring(0,len-1);
                            text = text+"0";
                        break;
                        default:
                            // Here the check uses len, which equals text.length() because nothing
                            // has changed the text yet on this path.
                            if (len < maxLength) text = text + " ";
                    }
                } else {
                    if (text.length() < maxLength) text = text + " ";
                }
                blink = 0;
                break;
        }
    }
    
    /**
     * Redraws the whole dialog on each frame. It clips to the lower half of the canvas so the
     * panel cannot paint over the upper half, because drawSprite leaves its own clip behind.
     */
    public void render() {
        if (active){
            canvas.bufferGraphics.setClip(0, canvas.height/2, canvas.width, canvas.height/2);
            canvas.bufferGraphics.setColor(199, 189, 186);
            // The outer box spans from height-52 to height-2, with a grey box inset 2 pixels
            // inside it. The labels and the name sit on top of these boxes.
            canvas.bufferGraphics.fillRect(2    ,canvas.height-52
                    ,canvas.width-4
                    , 50
            );
            canvas.bufferGraphics.setColor(128, 128, 128);
            canvas.bufferGraphics.fillRect(4    ,canvas.height-50
                    ,canvas.width-8
                    , 48
            );
            canvas.bufferGraphics.setColor(255, 255, 255);
            canvas.bufferGraphics.drawString("High score!",10,canvas.height-50,
                    canvas.bufferGraphics.TOP | canvas.bufferGraphics.LEFT);
            canvas.bufferGraphics.drawString("OK",6,canvas.height-16,
                    canvas.bufferGraphics.TOP | canvas.bufferGraphics.LEFT);
            canvas.bufferGraphics.drawString("Cancel",canvas.width-46,canvas.height-16,
                    canvas.bufferGraphics.TOP | canvas.bufferGraphics.LEFT);
            canvas.bufferGraphics.setColor(255, 255, 255);
            // The cursor is shown only when no character is pending and there is room to type. The
            // underscore is appended just for drawing and removed right after, so the stored text
            // is unchanged.
            if(text.length() < maxLength && blink == 9){
                text = text+"_";
                canvas.bufferGraphics.drawString(text,dialog.x+20,dialog.y+11,
                        canvas.bufferGraphics.TOP | canvas.bufferGraphics.LEFT);
                text = text.substring(0,text.length()-1);
            } else {
                canvas.bufferGraphics.drawString(text,dialog.x+20,dialog.y+11,
                        canvas.bufferGraphics.TOP | canvas.bufferGraphics.LEFT);
            }
            // Counts the repeat window down frame by frame. Once blink reaches 9 the cursor
            // returns and the next digit appends.
            if (blink < 9)blink++;
        }
    }
    
    
    
    /**
     * text is left as it is; open resets it the next time the dialog appears.
     */
    public void close(){
        controller.state = 7;
        canvas.currentState = controller;
    }
}
