/*
 * A quiz question holding its text, four answer options (odpA to odpD) and the correct answer as
 * strings, plus two integer ids. The full constructor sets idDb but leaves id at 0; id can only be
 * changed through setId. equals and hashCode cover all eight fields, so two questions with
 * identical text but different ids are treated as different.
 */
package com.zenrazo.cartoonchallenge.model;

public class Question {
    private int id;
    private int idDb;
    private String question;
    private String odpA;
    private String odpB;
    private String odpC;
    private String odpD;
    private String answer;


    /**
     * id is not a parameter and stays 0 here.
     */
    public Question(int idDb, String question, String odpA, String odpB, String odpC, String odpD, String answer) {
        this.idDb = idDb;
        this.question = question;
        this.odpA = odpA;
        this.odpB = odpB;
        this.odpC = odpC;
        this.odpD = odpD;
        this.answer = answer;


    }

    /**
     * answer is not assigned here and so also stays null.
     */
    public Question() {
        this.id = 0;
        this.idDb = 0;
        this.question = null;
        this.odpA = null;
        this.odpB = null;
        this.odpC = null;
        this.odpD = null;
    }

    /**
     * Returns true only when the question text is the empty string. It dereferences question
     * directly, so a question built with the no-arg constructor throws NullPointerException unless
     * setQuestion was called first.
     */
    public boolean isEmpty() {

        return question.isEmpty();
    }


    public int getIdDb() {
        return idDb;
    }

    public void setIdDb(int idDb) {
        this.idDb = idDb;
    }

    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOdpA() {
        return odpA;
    }

    public void setOdpA(String odpA) {
        this.odpA = odpA;
    }

    public String getOdpB() {
        return odpB;
    }

    public void setOdpB(String odpB) {
        this.odpB = odpB;
    }

    public String getOdpC() {
        return odpC;
    }

    public void setOdpC(String odpC) {
        this.odpC = odpC;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getOdpD() {
        return odpD;
    }

    public void setOdpD(String odpD) {
        this.odpD = odpD;
    }

    /**
     * Requires the exact same class via getClass, so an instance is never equal to an instance of
     * a subclass.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Question question1 = (Question) o;

        // Ids are compared first, then each string with a null-safe check that treats two nulls as
        // equal.
        if (id != question1.id) return false;
        if (idDb != question1.idDb) return false;
        if (question != null ? !question.equals(question1.question) : question1.question != null)
            return false;
        if (odpA != null ? !odpA.equals(question1.odpA) : question1.odpA != null) return false;
        if (odpB != null ? !odpB.equals(question1.odpB) : question1.odpB != null) return false;
        if (odpC != null ? !odpC.equals(question1.odpC) : question1.odpC != null) return false;
        if (odpD != null ? !odpD.equals(question1.odpD) : question1.odpD != null) return false;
        return answer != null ? answer.equals(question1.answer) : question1.answer == null;

    }

    /**
     * Combines the same fields as equals in the same order, with 0 for a null string, which keeps
     * it consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + idDb;
        result = 31 * result + (question != null ? question.hashCode() : 0);
        result = 31 * result + (odpA != null ? odpA.hashCode() : 0);
        result = 31 * result + (odpB != null ? odpB.hashCode() : 0);
        result = 31 * result + (odpC != null ? odpC.hashCode() : 0);
        result = 31 * result + (odpD != null ? odpD.hashCode() : 0);
        result = 31 * result + (answer != null ? answer.hashCode() : 0);
        return result;
    }

    /**
     * String fields are shown in single quotes, and a null field prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "Question{" +
                "id=" + id +
                ", idDb=" + idDb +
                ", question='" + question + '\'' +
                ", odpA='" + odpA + '\'' +
                ", odpB='" + odpB + '\'' +
                ", odpC='" + odpC + '\'' +
                ", odpD='" + odpD + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
