/*
 * Builds one random high-grade expression. getRandom fills the shared operand, flag and bracket
 * fields, and makeOneQuestion reads them to join the parts with random binary operators, so it
 * refreshes them first on every call.
 */
package model;

public class HighMaker extends Student{
    static final String[] binaryOps = {"+", "-", "*", "/"};
    static final String[] trigOps = {"sin", "cos", "tan"};
    int operandCount;
    String[] questionParts;
    boolean[] specialOpFlags;
    int parenStart;
    int parenEnd;

    public HighMaker(String name, String password, String path) {
        super(name, password, path);
    }

    public void getRandom(){
        // Two to five operands, each from 1 to 100.
        operandCount = random.nextInt(4) + 2;
        questionParts = new String[operandCount];
        specialOpFlags = randomMaker(operandCount);
        for (int i = 0; i < operandCount; i++) {
            int operand = random.nextInt(100) + 1;
            // A flagged operand is wrapped in a trig call, e.g. 30 becomes cos(30).
            if (specialOpFlags[i]) {
                String op = trigOps[random.nextInt(trigOps.length)];
                questionParts[i] = op + "(" + operand + ")";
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
        getRandom();
        StringBuilder question = new StringBuilder();
        for (int i = 0; i < operandCount; i++) {
            // With 3 operands, parenStart 0 and parenEnd 1, the output looks like (sin(30) + 7) *
            // 12; no operator follows the last operand.
            if (i == parenStart) question.append("(");
            question.append(questionParts[i]);
            if (i == parenEnd) question.append(")");
            if (i < operandCount - 1) {
                String op = binaryOps[random.nextInt(binaryOps.length)];
                question.append(" ").append(op).append(" ");
            }
        }
        return question.toString();
    }
}
