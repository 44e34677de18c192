/*
 * Base class for the grade makers: it keeps the user's name, password and path, plus one Random
 * that both helpers draw from, so a test can replace random to fix every choice.
 */
package model;

import java.util.Random;

// 出题者的基类：小学、初中、高中各出一种题
public abstract class Student {
    protected String name;
    protected String password;
    protected String path;
    protected Random random = new Random();

    public Student(String name, String password, String path) {
        this.name = name;
        this.password = password;
        this.path = path;
    }

    // 随机决定哪些操作数带本年级的运算符，至少一个
    protected boolean[] randomMaker(int n) {
        boolean[] flags = new boolean[n];
        for (int i = 0; i < n; i++) {
            flags[i] = random.nextBoolean();
        }
        // Forcing one random slot to true guarantees that at least one flag is set; nextInt throws
        // if n is not positive.
        flags[random.nextInt(n)] = true;
        return flags;
    }

    // 随机决定括号的起止位置 {start, end}，不加括号时为 {-1, -1}
    protected int[] bracketMaker(int n) {
        if (random.nextBoolean()) {
            return new int[]{-1, -1};
        }
        // For n = 4, start is 0 to 2 and end runs from start + 1 to 3, so a bracket always spans
        // at least two operands; n below 2 makes nextInt throw.
        int start = random.nextInt(n - 1);
        int end = start + 1 + random.nextInt(n - 1 - start);
        return new int[]{start, end};
    }

    protected abstract String makeOneQuestion();
}
