/*
 * Builds one random middle-grade expression in two passes over shared fields. getRandom decides
 * the operands, which ones get a square or square-root mark, and the bracket span. makeOneQuestion
 * then lays them out with a random +, -, * or / between each pair.
 */
package model;

public class MiddleMaker extends Student {
    static final String[] binaryOps = {"+", "-", "*", "/"};
    static final String[] unaryOps = {"^2", "√"};
    int operandCount;
    String[] questionParts;
    boolean[] specialOpFlags;
    int parenStart;
    int parenEnd;

    public MiddleMaker(String name, String password, String path) {
        super(name, password, path);
    }

    public void getRandom() {
        // Between two and five operands, each from 1 to 100.
        operandCount = random.nextInt(4) + 2;
        questionParts = new String[operandCount];
        specialOpFlags = randomMaker(operandCount);
        for (int i = 0; i < operandCount; i++) {
            int operand = random.nextInt(100) + 1;
            if (specialOpFlags[i]) {
                String op = unaryOps[random.nextInt(unaryOps.length)];
                // The root sign goes before its number (√49) and the square after it (7^2), the
                // shapes that QuestionMaker.checkExpression rewrites into Math.sqrt(49) and (7*7).
                if (op.equals("√")) {
                    questionParts[i] = op + operand;
                } else {
                    questionParts[i] = operand + op;
                }
            } else {
                questionParts[i] = String.valueOf(operand);
            }
        }
        int[] parenPos = bracketMaker(operandCount);
        parenStart = parenPos[0];
        parenEnd = parenPos[1];
    }

    @Override
    protected String makeOneQuestion() {
        // Refreshes every field first, so each call yields an unrelated question.
        getRandom();
        StringBuilder question = new StringBuilder();
        for (int i = 0; i < operandCount; i++) {
            if (i == parenStart) question.append("(");
            question.append(questionParts[i]);
            if (i == parenEnd) question.append(")");
            if (i < operandCount - 1) {
                question.append(" ").append(binaryOps[random.nextInt(binaryOps.length)]).append(" ");
            }
        }
        return question.toString();
    }
}
