/*
 * Produces a batch of multiple-choice questions for one user. makeQuestions picks a grade-specific
 * maker and loads every expression already saved under questions/<email>. It then draws candidates
 * until it has the requested count or has tried 100 times, so it can return fewer. Each new
 * expression is rewritten into plain arithmetic, evaluated by a small recursive-descent parser,
 * and turned into four formatted options. The accepted expressions go to a new timestamped file,
 * which loadQuestions reads back on later calls so repeats are skipped.
 */
package model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class QuestionMaker {
    /**
     * Caps draws per makeQuestions call; duplicates and failed evaluations use up attempts too.
     */
    private static final int max_attempts = 100;
    private Student student;
    private final Random random = new Random();

    public List<Question> makeQuestions(Grade grade, int sum, String email) {
        startStudent(grade, email);

        List<Question> questions = new ArrayList<>();
        // Seeded with every saved expression for this email, so a repeat from an earlier session
        // is skipped; it also gains each expression accepted here.
        Set<String> exQuestions = loadQuestions(email);
        Set<String> currQuestions = new HashSet<>(); // 跟踪当前生成的题目

        // 生成不重复的题目
        for (int attempt = 0;
             questions.size() < sum && attempt < max_attempts;
             attempt++) {

            String expression = student.makeOneQuestion();

            // 双重检查题目是否已存在
            if (!exQuestions.contains(expression) &&
                    !currQuestions.contains(expression)) {

                // A candidate the parser rejects throws inside this block and is dropped, still
                // using one attempt.
                try {
                    double result = checkExpression(expression, grade);
                    Question question = createQuestion(expression, result);
                    questions.add(question);
                    exQuestions.add(expression);
                    currQuestions.add(expression); // 添加到当前题目集
                } catch (Exception ignored) {}
            }
        }

        // 保存当前生成的题目集
        saveQuestions(email, questions.stream().map(Question::getExpression).toList());
        return questions;
    }

    private void startStudent(Grade grade, String email) {
        // The maker gets the same per-user directory that loadQuestions and saveQuestions use.
        String path = "questions" + File.separator + email;
        switch (grade) {
            case primary:
                student = new PrimaryMaker("primary", "", path);
                break;
            case middle:
                student = new MiddleMaker("middle", "", path);
                break;
            case high:
                student = new HighMaker("high", "", path);
                break;
        }
    }

    private double checkExpression(String expression, Grade grade) {
        // 预处理表达式
        String expressions = expression.replace(" ", "");
        if (grade == Grade.middle) {
            // Squares become products, e.g. 7^2 and (7)^2 both become (7*7); roots become
            // Math.sqrt(49) calls, handled by the parser's capitalised-name branch.
            expressions = expressions.replaceAll("\\((\\d+)\\)\\^2", "($1*$1)");
            expressions = expressions.replaceAll("(\\d+)\\^2", "($1*$1)");
            expressions = expressions.replaceAll("√(\\d+)", "Math.sqrt($1)");
        } else if (grade == Grade.high) {
            // Angles are read as degrees: sin(30) becomes Math.sin(Math.toRadians(30)), which
            // evaluates to about 0.5.
            expressions = expressions.replaceAll("sin\\((\\d+)\\)", "Math.sin(Math.toRadians($1))");
            expressions = expressions.replaceAll("cos\\((\\d+)\\)", "Math.cos(Math.toRadians($1))");
            expressions = expressions.replaceAll("tan\\((\\d+)\\)", "Math.tan(Math.toRadians($1))");
        }

        return evaluation(expressions);
    }

    // 表达式计算引擎
    private double evaluation(String expressions) {
        // An anonymous object holds the cursor: pos is the index of ch, and ch is -1 once past the
        // end.
        return new Object() {
            int pos = -1, ch;

            void nextChar() {
                ch = (++pos < expressions.length()) ? expressions.charAt(pos) : -1;
            }

            boolean eat(int charToEat) {
                while (ch == ' ') nextChar();
                if (ch == charToEat) {
                    nextChar();
                    return true;
                }
                return false;
            }

            double parse() {
                nextChar();
                double x = parseExpression();
                // Rejects leftover input, such as an unmatched ')'.
                if (pos < expressions.length()) throw new RuntimeException("Unexpected: " + (char) ch);
                return x;
            }

            // Lowest precedence level; the loop makes + and - left-associative, so 10-3-2 gives 5.
            double parseExpression() {
                double x = parseTerm();
                for (;;) {
                    if      (eat('+')) x += parseTerm(); // 加法
                    else if (eat('-')) x -= parseTerm(); // 减法
                    else return x;
                }
            }

            double parseTerm() {
                double x = parseFactor();
                for (;;) {
                    if      (eat('*')) x *= parseFactor(); // 乘法
                    else if (eat('/')) x /= parseFactor(); // 除法
                    else return x;
                }
            }

            double parseFactor() {
                if (eat('+')) return parseFactor(); // 一元 +
                if (eat('-')) return -parseFactor(); // 一元 -

                double x;
                // Recorded before the token is consumed so the substring below can cut out the
                // whole number or name.
                int startPos = this.pos;
                if (eat('(')) { // 括号
                    x = parseExpression();
                    eat(')');
                } else if ((ch >= '0' && ch <= '9') || ch == '.') { // 数字
                    while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                    x = Double.parseDouble(expressions.substring(startPos, this.pos));
                } else if (ch >= 'A' && ch <= 'Z') { // 函数名（如 Math.sqrt）
                    while ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '.') nextChar();
                    String func = expressions.substring(startPos, this.pos);
                    eat('('); // 函数调用的左括号
                    x = parseExpression();
                    eat(')'); // 右括号
                    if (func.equals("Math.sqrt")) x = Math.sqrt(x);
                    else if (func.equals("Math.sin")) x = Math.sin(x);
                    else if (func.equals("Math.cos")) x = Math.cos(x);
                    else if (func.equals("Math.tan")) x = Math.tan(x);
                    else if (func.equals("Math.toRadians")) x = Math.toRadians(x);
                    else throw new RuntimeException("Unknown function: " + func);
                } else if (ch >= 'a' && ch <= 'z') { // 函数名（小写，如 sqrt）
                    while ((ch >= 'a' && ch <= 'z')) nextChar();
                    String function = expressions.substring(startPos, this.pos);
                    x = parseFactor(); // 解析函数参数
                    if (function.equals("sqrt")) x = Math.sqrt(x);
                    else if (function.equals("sin")) x = Math.sin(x);
                    else if (function.equals("cos")) x = Math.cos(x);
                    else if (function.equals("tan")) x = Math.tan(x);
                    else throw new RuntimeException("Unknown function: " + function);
                } else {
                    throw new RuntimeException("Unexpected: " + (char) ch); // 未知字符
                }

                return x;
            }
        }.parse();
    }
    private Question createQuestion(String expression, double result) {
        String text = "计算： " + expression + " = ? ";
        double[] options = new double[4];

        // 随机生成正确答案位置和错误选项
        int correctIndex = random.nextInt(4);
        options[correctIndex] = result;

        for (int i = 0; i < 4; i++) {
            if (i != correctIndex) {
                // Offsets are uniform in [-10, 10); any under 1 in size becomes ±5, so every
                // distractor differs from the answer by at least 1, though two distractors can
                // coincide.
                double offset = random.nextDouble() * 20 - 10; // 随机偏移
                if (Math.abs(offset) < 1) offset = random.nextBoolean() ? 5 : -5; // 避免过于接近
                options[i] = result + offset;
            }
        }

        // 格式化选项（保留两位小数）
        String[] optionStrings = new String[4];
        for (int i = 0; i < 4; i++) {
            // Gives lines like "B. 17.20" for result 14 and offset 3.2.
            optionStrings[i] = String.format("%c. %.2f",
                    (char) ('A' + i),
                    options[i]);
        }

        return new Question(expression, text, optionStrings, correctIndex);
    }

    private Set<String> loadQuestions(String email) {
        Set<String> questions = new HashSet<>();
        File userDir = new File("questions" + File.separator + email);
        if (!userDir.exists() || !userDir.isDirectory()) return questions;

        File[] files = userDir.listFiles((dir, name) -> name.endsWith(".txt"));
        if (files == null) return questions;

        for (File file : files) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Only numbered lines like "3. 12 + 5", the format saveQuestions writes,
                    // match; blank separator lines are skipped and the text after the first dot
                    // becomes the expression.
                    if (line.matches("\\d+\\.\\s+.*")) {
                        String question = line.substring(line.indexOf('.') + 1).trim();
                        questions.add(question);
                    }
                }
            } catch (IOException e) {
                // A read error skips only that file; the rest are still loaded.
                System.err.println("读取文件失败: " + e.getMessage());
            }
        }
        return questions;
    }

    private void saveQuestions(String email, List<String> questions) {
        File userDir = new File("questions" + File.separator + email);
        // Creates the per-user directory on first save; if that fails, nothing is written.
        if (!userDir.exists() && !userDir.mkdirs()) {
            System.err.println("创建目录失败");
            return;
        }

        LocalDateTime now = LocalDateTime.now();
        // One file name per second; FileWriter opens in append mode, so two saves within the same
        // second share a file.
        String fileName = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss")) + ".txt";
        File file = new File(userDir, fileName);
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            for (int i = 0; i < questions.size(); i++) {
                // Numbered from 1 with a blank line between entries, the shape loadQuestions
                // parses back.
                writer.println((i + 1) + ". " + questions.get(i));
                if (i < questions.size() - 1) {
                    writer.println();
                }
            }
        } catch (IOException e) {
            System.err.println("保存文件失败: " + e.getMessage());
        }
    }
}
