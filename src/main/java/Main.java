/*
 * Reads a grade, a question count and an email from the command line and asks QuestionMaker for
 * that many questions. It prints each question numbered from 1, with its options indented beneath
 * it and the letter of the correct option.
 */
import java.util.List;
import model.Grade;
import model.Question;
import model.QuestionMaker;

public class Main {
    public static void main(String[] args) {
        Grade grade;
        int count;
        // Missing arguments, an unknown grade and a non-numeric count all end here, because
        // NumberFormatException extends IllegalArgumentException.
        try {
            if (args.length < 3) throw new IllegalArgumentException();
            grade = Grade.valueOf(args[0]);
            count = Integer.parseInt(args[1]);
        } catch (IllegalArgumentException e) {
            System.err.println("用法： java -cp target/classes Main <primary|middle|high> <题目数量> <邮箱>");
            System.exit(1);
            return;
        }

        List<Question> questions = new QuestionMaker().makeQuestions(grade, count, args[2]);
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            System.out.println((i + 1) + ". " + question.getText());
            for (String option : question.getOptions()) {
                System.out.println("   " + option);
            }
            System.out.println("   正确答案： " + (char) ('A' + question.getAnswer()));
        }
    }
}
