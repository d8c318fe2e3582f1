/*
 * Holds one quiz question with four answer options and an answer value, plus two ids: idDb, which
 * the full constructor sets, and id, which only setId sets. The no-argument constructor builds a
 * blank question that isEmpty reports as empty. equals, hashCode and toString all cover the same
 * eight fields.
 */
package pl.zenrazo.bajkowyquiz.appb.model;

public class Question {
    /**
     * Separate from idDb. No constructor takes it, so it stays 0 until setId is called.
     */
    private int id;
    private int idDb;
    private String question;
    private String odpA;
    private String odpB;
    private String odpC;
    private String odpD;
    private String answer;

    /**
     * id is not a parameter here, so a question built this way has id 0 until setId is called.
     */
    public Question(int idDb, String question, String odpA, String odpB, String odpC, String odpD,String answer) {
        this.idDb = idDb;
        this.question = question;
        this.odpA = odpA;
        this.odpB = odpB;
        this.odpC = odpC;
        this.odpD = odpD;
        this.answer = answer;
    }

    /**
     * answer is not assigned and keeps its default null. The other assignments only restate the
     * field defaults.
     */
    public Question(){
        this.id = 0;
        this.idDb = 0;
        this.question = null;
        this.odpA = null;
        this.odpB = null;
        this.odpC = null;
        this.odpD = null;
    }
    /**
     * True for a blank question from the no-argument constructor and for an empty text. For
     * example, a question whose text is "" counts as empty even when its options are set.
     */
    public boolean isEmpty() {
        return this.question == null || this.question.isEmpty();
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


    public void setQuestion(String question) { this.question = question; }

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

    public String getAnswer() { return answer; }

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
     * Compares all eight fields, with null equal only to null. Because id is included, two objects
     * with the same idDb but different id values are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Question question2 = (Question) o;

        if (id != question2.id) return false;
        if (idDb != question2.idDb) return false;
        if (question != null ? !question.equals(question2.question) : question2.question != null) return false;
        if (odpA != null ? !odpA.equals(question2.odpA) : question2.odpA != null) return false;
        if (odpB != null ? !odpB.equals(question2.odpB) : question2.odpB != null) return false;
        if (odpC != null ? !odpC.equals(question2.odpC) : question2.odpC != null) return false;
        if (odpD != null ? !odpD.equals(question2.odpD) : question2.odpD != null) return false;
        return answer != null ? answer.equals(question2.answer) : question2.answer == null;
    }

    /**
     * Folds the same eight fields as equals, multiplying by 31 at each step and using 0 for null,
     * so equal questions always produce equal hashes.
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
