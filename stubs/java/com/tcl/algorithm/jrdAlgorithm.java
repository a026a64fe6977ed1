// Stand-in for com.tcl.algorithm.jrdAlgorithm (the band maker's sleep algorithm), which cannot be
// fetched. Written from its one caller, bleTask/sport/SportDataDisposeInterface.disposeAllData:
// one movement flag per minute goes in, one stage byte per minute comes out. The stage values are
// the caller's: IDLE_MODE 1, ACTIVE_MODE 2, LIGHT_SLEEP_MODE 3, DEEP_SLEEP_MODE 4, AWAKE_MODE 5,
// END_MODE 7. The caller stores only light, deep and awake segments as sleep, counts every stored
// segment but awake as sleep time, and marks the whole day finished at the first END_MODE.
//
// The rule, from the flags alone (a flag of 0 is a minute without movement, any other value a
// minute with movement):
// 1. For each minute, count the moving minutes in the window of the 5 minutes before it, itself
//    and the 5 after it (11 minutes, fewer at the ends).
// 2. A minute is restless when that count is AWAKE_MOVES (3) or more, otherwise calm. A calm
//    minute is deep when its window holds no movement and it lies in an unbroken still run of at
//    least DEEP_RUN (20) minutes; any other calm minute is light. A restless minute is awake.
// 3. Runs of calm minutes separated by at most MAX_WAKE_GAP (30) restless minutes are joined into
//    one block; blocks shorter than MIN_SLEEP (30) minutes are not sleep. The longest block (the
//    earliest of equals) is the sleep: it starts and ends with a calm minute, and inside it every
//    minute is light, deep or awake as in step 2.
// 4. Outside the sleep every minute is ACTIVE_MODE if it has movement, IDLE_MODE if not, which the
//    caller does not store as sleep. From END_AFTER (60) minutes after the sleep's last minute on,
//    every minute is END_MODE: the wearer has been up an hour and the night is over. With no
//    sleep found, or less than an hour after it, no END_MODE is given, so a later sync can still
//    extend the day.
// Minutes never fed count as minutes without movement. A band lying still off the wrist cannot
// be told from deep sleep by these flags.
package com.tcl.algorithm;

public class jrdAlgorithm {

    private static final byte IDLE_MODE = 1;
    private static final byte ACTIVE_MODE = 2;
    private static final byte LIGHT_SLEEP_MODE = 3;
    private static final byte DEEP_SLEEP_MODE = 4;
    private static final byte AWAKE_MODE = 5;
    private static final byte END_MODE = 7;

    private static final int WINDOW_HALF = 5;
    private static final int AWAKE_MOVES = 3;
    private static final int DEEP_RUN = 20;
    private static final int MAX_WAKE_GAP = 30;
    private static final int MIN_SLEEP = 30;
    private static final int END_AFTER = 60;

    private final AlgorithmActionCallBack callBack;
    private byte[] flags = new byte[1440];
    /**
     * One past the highest minute fed so far.
     */
    private int minutes;

    public interface AlgorithmActionCallBack {

        /**
         * The stage of one minute, given in minute order by AlgorithmFinalize.
         */
        void jrdAlgorithmCallBack(byte flag, int timeStemp);

        /**
         * The stages of all minutes, index = minute, given by AlgorithmFinalize after the
         * per-minute calls.
         */
        void jrdAlgorithmCallBack(byte[] sleepList);
    }

    private jrdAlgorithm(AlgorithmActionCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Each call starts a new, empty run whose results go to the given callback.
     */
    public static jrdAlgorithm GetInstance(AlgorithmActionCallBack callBack) {
        return new jrdAlgorithm(callBack);
    }

    /**
     * Records the movement flag of one minute, counted from the start of the window. A minute fed
     * twice keeps the later flag; negative minutes are ignored.
     */
    public void AlgorithmDataIn(byte flag, int minute) {
        if (minute < 0) {
            return;
        }
        if (minute >= flags.length) {
            byte[] larger = new byte[Math.max(minute + 1, flags.length * 2)];
            System.arraycopy(flags, 0, larger, 0, flags.length);
            flags = larger;
        }
        flags[minute] = flag;
        if (minute + 1 > minutes) {
            minutes = minute + 1;
        }
    }

    /**
     * Works out the stages of minutes 0 to the highest minute fed and hands them to the callback,
     * first one call per minute, then the whole array, all on the calling thread before this
     * returns. With nothing fed the array is empty.
     */
    public void AlgorithmFinalize() {
        int n = minutes;
        boolean[] moved = new boolean[n];
        for (int i = 0; i < n; i++) {
            moved[i] = flags[i] != 0;
        }

        // Step 1: moving minutes in the 11-minute window around each minute.
        int[] windowMoves = new int[n];
        for (int i = 0; i < n; i++) {
            int count = 0;
            for (int k = Math.max(0, i - WINDOW_HALF); k <= Math.min(n - 1, i + WINDOW_HALF); k++) {
                if (moved[k]) {
                    count++;
                }
            }
            windowMoves[i] = count;
        }

        // Length of the still run each minute lies in (0 for a moving minute).
        int[] stillRun = new int[n];
        int i = 0;
        while (i < n) {
            if (moved[i]) {
                i++;
                continue;
            }
            int runEnd = i;
            while (runEnd < n && !moved[runEnd]) {
                runEnd++;
            }
            for (int k = i; k < runEnd; k++) {
                stillRun[k] = runEnd - i;
            }
            i = runEnd;
        }

        // Step 2: the stage each minute would have inside the sleep.
        byte[] quality = new byte[n];
        for (int m = 0; m < n; m++) {
            if (windowMoves[m] >= AWAKE_MOVES) {
                quality[m] = AWAKE_MODE;
            } else if (windowMoves[m] == 0 && stillRun[m] >= DEEP_RUN) {
                quality[m] = DEEP_SLEEP_MODE;
            } else {
                quality[m] = LIGHT_SLEEP_MODE;
            }
        }

        // Step 3: join calm runs across short restless gaps and keep the longest block.
        int sleepStart = -1;
        int sleepEnd = -1;
        int blockStart = -1;
        int blockEnd = -1;
        int m = 0;
        while (m <= n) {
            if (m < n && quality[m] != AWAKE_MODE) {
                int runEnd = m;
                while (runEnd < n && quality[runEnd] != AWAKE_MODE) {
                    runEnd++;
                }
                if (blockStart >= 0 && m - blockEnd - 1 <= MAX_WAKE_GAP) {
                    blockEnd = runEnd - 1;
                } else {
                    if (blockStart >= 0 && blockEnd - blockStart + 1 >= MIN_SLEEP
                            && blockEnd - blockStart > sleepEnd - sleepStart) {
                        sleepStart = blockStart;
                        sleepEnd = blockEnd;
                    }
                    blockStart = m;
                    blockEnd = runEnd - 1;
                }
                m = runEnd;
            } else if (m == n) {
                if (blockStart >= 0 && blockEnd - blockStart + 1 >= MIN_SLEEP
                        && blockEnd - blockStart > sleepEnd - sleepStart) {
                    sleepStart = blockStart;
                    sleepEnd = blockEnd;
                }
                m++;
            } else {
                m++;
            }
        }

        // Step 4: the stages handed back.
        byte[] stages = new byte[n];
        for (int k = 0; k < n; k++) {
            if (sleepStart >= 0 && k >= sleepStart && k <= sleepEnd) {
                stages[k] = quality[k];
            } else if (sleepStart >= 0 && k > sleepEnd + END_AFTER) {
                stages[k] = END_MODE;
            } else {
                stages[k] = moved[k] ? ACTIVE_MODE : IDLE_MODE;
            }
        }

        for (int k = 0; k < n; k++) {
            callBack.jrdAlgorithmCallBack(stages[k], k);
        }
        callBack.jrdAlgorithmCallBack(stages);
    }
}
