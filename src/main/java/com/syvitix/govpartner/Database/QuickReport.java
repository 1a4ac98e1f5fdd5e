/*
 * Holds one school's quick-report values as text and offers ten static comparators that sort by
 * one of five figures, ascending or descending. Each comparator reads the two values through the
 * getters, converts them with toNumber and passes the pair to Double.compare; a descending
 * comparator just swaps the arguments. Bad text converts to 0, so a missing or malformed value
 * never makes a sort throw, and such rows sort as if they held zero.
 */
package com.syvitix.govpartner.Database;

import java.util.Comparator;

/**
 * One school row of the quick report. Values are Strings (numbers as text) and stay null until set.
 * The comparators sort numerically; null, empty or non-numeric text counts as 0.
 */
public class QuickReport {
    /**
     * Package-private, so classes in this package can set these directly. Only totalTested,
     * languageLearninig, mathLearning, averageAttendance and totalVisit feed the comparators; the
     * other ten fields are carried as given.
     */
    String schoolName, schoolCode, schoolId, schoolProgramId, programId, totalTested, languageLearninig,
            mathLearning, averageAttendance, totalVisit, lastVisitDate, testType, languageParameters,
            mathParameters, totalCount;

    /**
     * For values "12", "3" and null, the ascending order is null (as 0), "3", "12"; a plain string
     * sort would put "12" before "3".
     */
    public static Comparator<QuickReport> totalTestedAscComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report.getTotalTested()), toNumber(report1.getTotalTested()));
        }
    };

    /**
     * Swaps the arguments instead of negating the ascending result, so ties still compare as 0 and
     * the same parse runs.
     */
    public static Comparator<QuickReport> totalTestedDescComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report1.getTotalTested()), toNumber(report.getTotalTested()));
        }
    };

    /**
     * A value such as "45.5" parses as a decimal, so fractional values sort correctly against
     * whole ones.
     */
    public static Comparator<QuickReport> languageLearningAscComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report.getLanguageLearninig()), toNumber(report1.getLanguageLearninig()));
        }
    };

    public static Comparator<QuickReport> languageLearningDescComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report1.getLanguageLearninig()), toNumber(report.getLanguageLearninig()));
        }
    };

    public static Comparator<QuickReport> mathLearningAscComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report.getMathLearning()), toNumber(report1.getMathLearning()));
        }
    };

    public static Comparator<QuickReport> mathLearningDescComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report1.getMathLearning()), toNumber(report.getMathLearning()));
        }
    };

    /**
     * Text with a trailing symbol, such as "80%", fails to parse and sorts as 0.
     */
    public static Comparator<QuickReport> avgAttendanceAscComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report.getAverageAttendance()), toNumber(report1.getAverageAttendance()));
        }
    };

    public static Comparator<QuickReport> avgAttendanceDescComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report1.getAverageAttendance()), toNumber(report.getAverageAttendance()));
        }
    };

    public static Comparator<QuickReport> totalVisitAscComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report.getTotalVisit()), toNumber(report1.getTotalVisit()));
        }
    };

    public static Comparator<QuickReport> totalVisitDescComparator = new Comparator<QuickReport>() {
        @Override
        public int compare(QuickReport report, QuickReport report1) {
            return Double.compare(toNumber(report1.getTotalVisit()), toNumber(report.getTotalVisit()));
        }
    };

    /**
     * Trims first, so " 7 " parses as 7. Null throws NullPointerException on trim and empty text
     * throws NumberFormatException; both reach the catch and return 0. Double.parseDouble also
     * accepts "1e3" (1000) and "NaN", and Double.compare ranks NaN above every other value.
     */
    private static double toNumber(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public QuickReport() {
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolProgramId() {
        return schoolProgramId;
    }

    public void setSchoolProgramId(String schoolProgramId) {
        this.schoolProgramId = schoolProgramId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getTotalTested() {
        return totalTested;
    }

    public void setTotalTested(String totalTested) {
        this.totalTested = totalTested;
    }

    public String getLanguageLearninig() {
        return languageLearninig;
    }

    public void setLanguageLearninig(String languageLearninig) {
        this.languageLearninig = languageLearninig;
    }

    public String getMathLearning() {
        return mathLearning;
    }

    public void setMathLearning(String mathLearning) {
        this.mathLearning = mathLearning;
    }

    public String getAverageAttendance() {
        return averageAttendance;
    }

    public void setAverageAttendance(String averageAttendance) {
        this.averageAttendance = averageAttendance;
    }

    public String getTotalVisit() {
        return totalVisit;
    }

    public void setTotalVisit(String totalVisit) {
        this.totalVisit = totalVisit;
    }

    /**
     * lastVisitDate is plain text and no comparator reads it, so sorting by date would need its
     * own parsing.
     */
    public String getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(String lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getLanguageParameters() {
        return languageParameters;
    }

    public void setLanguageParameters(String languageParameters) {
        this.languageParameters = languageParameters;
    }

    public String getMathParameters() {
        return mathParameters;
    }

    public void setMathParameters(String mathParameters) {
        this.mathParameters = mathParameters;
    }

    /**
     * totalCount is text too and no comparator uses it.
     */
    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
