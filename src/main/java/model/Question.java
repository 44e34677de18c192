/*
 * Holds one generated question in final fields. getOptions returns the stored array itself, and
 * the answer is a zero-based index into it, which Main turns into a letter.
 */
package model;

// 一道选择题：表达式、题面、四个选项和正确选项的下标
public class Question {
    private final String expression;
    private final String text;
    private final String[] options;
    private final int answer;

    public Question(String expression, String text, String[] options, int answer) {
        this.expression = expression;
        this.text = text;
        this.options = options;
        this.answer = answer;
    }

    public String getExpression() {
        return expression;
    }

    public String getText() {
        return text;
    }

    public String[] getOptions() {
        return options;
    }

    public int getAnswer() {
        return answer;
    }
}
