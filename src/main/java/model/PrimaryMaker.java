/*
 * Produces primary-grade questions of whole numbers and the four basic operators that never pass
 * through a negative value. makeOneQuestion keeps drawing candidates from generateSingleQuestion
 * and returns the first one isQuestionValid accepts. Validation re-parses the text with a
 * two-stack evaluator that throws as soon as a subtraction or any reduction goes below zero.
 */
package model;

import java.util.Stack;

public class PrimaryMaker extends Student {
    static final char[] operators = {'+', '-', '*', '/'};
    int operandCount;
    int[] operands;
    int parenStart;
    int parenEnd;

    public PrimaryMaker(String name, String password, String path) {
        super(name, password, path);
    }

    public void getRandom(){
        operandCount = random.nextInt(4) + 2;
        operands = new int[operandCount];
        for (int j = 0; j < operandCount; j++) {
            operands[j] = random.nextInt(100) + 1;
        }
        int[] parenPos = bracketMaker(operandCount);
        parenStart = parenPos[0];
        parenEnd = parenPos[1];
    }

    @Override
    protected String makeOneQuestion() {
        // Retries without limit; an UnsupportedOperationException from division by zero or a stack
        // error from malformed text lands in the catch and causes another draw.
        while (true) {
            String question = generateSingleQuestion();
            try {
                if (isQuestionValid(question)) {
                    return question;
                }
            } catch (Exception ignored) {}
        }
    }

    private String generateSingleQuestion() {
        getRandom();
        StringBuilder question = new StringBuilder();
        for (int j = 0; j < operandCount; j++) {
            // The last operand gets a placeholder ' ' that is never printed, so only the first
            // operandCount - 1 draws are real operators.
            char op = j < operandCount - 1 ? operators[random.nextInt(operators.length)] : ' ';
            // Swapping puts the larger number on the left, e.g. 12 - 40 becomes 40 - 12; it only
            // checks the adjacent pair, so precedence or brackets can still give a negative, which
            // the validator rejects.
            if (op == '-' && operands[j] < operands[j + 1]) {
                int temp = operands[j];
                operands[j] = operands[j + 1];
                operands[j + 1] = temp;
            }
            if (op == '/') {
                operands[j + 1] = operands[j + 1] == 0 ? 1 : operands[j + 1];
            }
            if (j == parenStart) question.append("( ");
            question.append(operands[j]);
            if (j == parenEnd) question.append(" )");
            if (j < operandCount - 1) question.append(" ").append(op).append(" ");
        }
        return question.toString();
    }

    private boolean isQuestionValid(String expression) {
        try {
            evaluateExpression(expression, true);
            return true;
        } catch (ArithmeticException e) {
            return false;
        }
    }

    // 计算器方法，支持中间结果检查
    private double evaluateExpression(String expression, boolean checkNegative) throws ArithmeticException {
        // Numbers and pending operators sit on separate stacks, and an operator is reduced once a
        // later token shows it must run first.
        Stack<Double> numbers = new Stack<>();
        Stack<Character> ops = new Stack<>();

        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);

            if (c == ' ') continue;

            if (Character.isDigit(c)) {
                StringBuilder sb = new StringBuilder();
                while (i < expression.length() &&
                        (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.')) {
                    sb.append(expression.charAt(i++));
                }
                // Steps back one because the digit loop already moved past the number and the for
                // loop increments i again.
                i--;
                numbers.push(Double.parseDouble(sb.toString()));
            } else if (c == '(') {
                ops.push(c);
            } else if (c == ')') {
                while (ops.peek() != '(') {
                    // Arguments are evaluated left to right, so the first pop is the right operand
                    // b and the second the left operand a; 8 - 3 gives applyOp('-', 3, 8) = 5.
                    double result = applyOp(ops.pop(), numbers.pop(), numbers.pop());
                    if (checkNegative && result < 0) {
                        throw new ArithmeticException("Negative intermediate result");
                    }
                    numbers.push(result);
                }
                ops.pop();
            } else if (isOperator(c)) {
                // Reduces stacked operators of equal or higher precedence, keeping left
                // associativity: in 2 + 3 * 4 the '*' does not pop '+', so 3 * 4 = 12 runs first,
                // then 2 + 12 = 14.
                while (!ops.isEmpty() && hasPrecedence(c, ops.peek())) {
                    double result = applyOp(ops.pop(), numbers.pop(), numbers.pop());
                    if (checkNegative && result < 0) {
                        throw new ArithmeticException("Negative intermediate result");
                    }
                    numbers.push(result);
                }
                ops.push(c);
            }
        }

        while (!ops.isEmpty()) {
            double result = applyOp(ops.pop(), numbers.pop(), numbers.pop());
            if (checkNegative && result < 0) {
                throw new ArithmeticException("Negative intermediate result");
            }
            numbers.push(result);
        }

        double finalResult = numbers.pop();
        if (checkNegative && finalResult < 0) {
            throw new ArithmeticException("Negative final result");
        }

        return finalResult;
    }

    private boolean isOperator(char c) {
        return c == '+' || c == '-' || c == '*' || c == '/';
    }

    /**
     * True when op2 on the stack should run before op1; false for brackets and for a '*' or '/'
     * arriving over a '+' or '-'.
     */
    private boolean hasPrecedence(char op1, char op2) {
        if (op2 == '(' || op2 == ')') return false;
        return (op1 != '*' && op1 != '/') || (op2 != '+' && op2 != '-');
    }

    private double applyOp(char op, double b, double a) {
        switch (op) {
            case '+': return a + b;
            case '-': // 立即检查减法结果
                // Throws even when checkNegative is false, so any subtraction with a smaller left
                // side fails validation.
                if (a < b) {
                    throw new ArithmeticException("Negative result in subtraction");
                }
                return a - b;
            case '*': return a * b;
            case '/':
                if (b == 0) {
                    // This is not an ArithmeticException, so isQuestionValid lets it through to
                    // the catch in makeOneQuestion.
                    throw new UnsupportedOperationException("Cannot divide by zero");
                }
                return a / b;
        }
        return 0;
    }
}
