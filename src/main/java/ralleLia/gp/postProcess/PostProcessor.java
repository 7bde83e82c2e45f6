package ralleLia.gp.postProcess;

import ralleLia.gp.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PostProcessor {

    public static enum SELECT_MODE {
        VAL_ONLY, TRAIN_ONLY, TEST_ONLY, BETTER_TRAIN, AVERAGE
    }

    //<editor-fold desc="get r^2">
    public static double[] getAllRSquared(String fileName, SELECT_MODE mode) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String line = reader.readLine();
        // The header lines must hold "training variance" followed by "training fitness". If either
        // is missing, readLine returns null and contains throws NullPointerException.
        while (!line.contains("training variance")) {
            line = reader.readLine();
        }
        // The variance line is expected to hold three comma fields of key=value, for train,
        // validation and test. A field that fails to parse stays NaN and the error is only logged.
        String[] sub1 = line.split(",");
        double[] variances = {Double.NaN, Double.NaN, Double.NaN};
        for(int i = 0; i < 3; i++){
            try {
                variances[i] = Double.parseDouble(sub1[i].split("=")[1]);
            }
            catch(Exception ex){
                System.err.println("Error while getting variance.");
                ex.printStackTrace();
            }
        }

        while (!line.contains("training fitness")) {
            line = reader.readLine();
        }
        // Only the text after the last "training fitness" marker is parsed. Its first comma field
        // is training; validation and test are read by name, since either may be missing.
        sub1 = line.split("training fitness");
        String[] sub2 = sub1[sub1.length - 1].split(",");
        // String.split never returns an empty array for a line containing the marker, so this
        // guard cannot fire.
        if (sub2.length < 1) {
            System.err.println("PostProcessor: Result file has unknown format. Returning Nan.");
            return new double[]{Double.NaN, Double.NaN, Double.NaN};
        }
        double bestTrainFitness = Double.parseDouble(sub2[0].split("=")[1]);

        double bestValidationFitness = Double.NaN, bestTestFitness = Double.NaN, bestAverageFitness = Double.NaN;
        if (line.contains("validation fitness")) {
            bestValidationFitness = getFitnessField(line, "validation fitness");
            // This "average" is a plain sum, unlike the halved average in the other readers; only
            // the ordering matters for selection, so the result is the same.
            bestAverageFitness = bestTrainFitness + bestValidationFitness;
        }
        bestTestFitness = getFitnessField(line, "test fitness");
        // Each later line holding the marker is a candidate, and lines without it are skipped.
        line = reader.readLine();
        while (line != null) {
            while(line != null && !line.contains("training fitness")) {
                line = reader.readLine();
            }
            if(line == null)
                break;
            sub1 = line.split("training fitness");
            sub2 = sub1[sub1.length - 1].split(",");
            if (sub2.length < 1) {
                return new double[]{bestTrainFitness, bestValidationFitness, bestTestFitness};
            }
            double candidateTrainFitness = Double.parseDouble(sub2[0].split("=")[1]);
            double candidateValidationFitness = Double.NaN, candidateTestFitness = Double.NaN, candidateAverageFitness = Double.NaN;
            if (line.contains("validation fitness")) {
                candidateValidationFitness = getFitnessField(line, "validation fitness");
                candidateAverageFitness = candidateTrainFitness + candidateValidationFitness;
            }
            candidateTestFitness = getFitnessField(line, "test fitness");

            // Every comparison with NaN is false, so a candidate lacking the field the mode
            // compares never replaces the best; likewise, if the first record lacks it, nothing
            // can ever replace that first record. Here lower is always better, unlike
            // getAllFitnesses.
            if ((mode == SELECT_MODE.VAL_ONLY && candidateValidationFitness < bestValidationFitness) ||
                    (mode == SELECT_MODE.BETTER_TRAIN && candidateValidationFitness < bestValidationFitness && candidateTrainFitness <= candidateValidationFitness) ||
                    (mode == SELECT_MODE.AVERAGE && candidateAverageFitness < bestAverageFitness) ||
                    (mode == SELECT_MODE.TRAIN_ONLY && candidateTrainFitness < bestTrainFitness) ||
                    (mode == SELECT_MODE.TEST_ONLY && candidateTestFitness < bestTestFitness)) {
                bestTrainFitness = candidateTrainFitness;
                bestValidationFitness = candidateValidationFitness;
                bestTestFitness = candidateTestFitness;
                bestAverageFitness = candidateAverageFitness;
            }
            line = reader.readLine();
        }

        // R^2 per split is 1 - mse/variance, e.g. fitness 2.0 against variance 8.0 gives 0.75. A
        // NaN variance (parse failure above) or NaN fitness yields NaN for that slot, and a zero
        // variance gives infinity or NaN.
        reader.close();
        return new double[]{(1.0 - bestTrainFitness / variances[0]), 1.0 - bestValidationFitness / variances[1], 1.0 - bestTestFitness / variances[2]};
    }

    public static double[] getAllFitnesses(String fileName, boolean lowerIsBetter) throws IOException {
        return getAllFitnesses(fileName, lowerIsBetter, SELECT_MODE.VAL_ONLY);
    }

    /**
     * Returns the fitnesses of the best individual in the population. The layout of the array is {training, validation, testing}
     * fitnesses. If either of these fitnesses is not present, Double.NaN will be used as a placeholder.
     * @see PostProcessor#getBestValidationAndTestFitness(String, boolean)
     * @param fileName
     * The file from which the information will be read.
     * @return
     * The fitnesses of the best individual in the population. The layout of the array is {training, validation, testing}
     * fitnesses. If either of these fitnesses is not present, Double.NaN will be used as a placeholder.
     * @throws IOException
     */
    public static double[] getAllFitnesses(String fileName, boolean lowerIsBetter, SELECT_MODE mode) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String line = reader.readLine();
        // This throws NullPointerException if the file has no "training fitness" line.
        while(!line.contains("training fitness"))
            line = reader.readLine();

        String[] sub1 = line.split("training fitness");
        String[] sub2 = sub1[sub1.length - 1].split(",");
        if(sub2.length < 1){
            System.err.println("PostProcessor: Result file has unknown format. Returning Nan.");
            return new double[]{Double.NaN, Double.NaN, Double.NaN};
        }
        double bestTrainFitness = Double.parseDouble(sub2[0].split("=")[1]);
        double bestValidationFitness = Double.NaN, bestTestFitness = Double.NaN, bestAverageFitness = Double.NaN;
        if(line.contains("validation fitness")) {
            bestValidationFitness = getFitnessField(line, "validation fitness");
            // The average is only defined when a validation value is present; otherwise it stays
            // NaN.
            bestAverageFitness = (bestTrainFitness + bestValidationFitness)/2;
        }
        bestTestFitness = getFitnessField(line, "test fitness");

        line = reader.readLine();
        while (line != null) {
            while (line != null && !line.contains("training fitness"))
                line = reader.readLine();
            if (line == null)
                break;
            sub1 = line.split("training fitness");
            sub2 = sub1[sub1.length - 1].split(",");

            double candidateTrainFitness = Double.parseDouble(sub2[0].split("=")[1]);
            double candidateValidationFitness = Double.NaN, candidateTestFitness = Double.NaN, candidateAverageFitness = Double.NaN;
            if (line.contains("validation fitness")) {
                candidateValidationFitness = getFitnessField(line, "validation fitness");
                candidateAverageFitness = (candidateTrainFitness + candidateValidationFitness)/2;
            }
            candidateTestFitness = getFitnessField(line, "test fitness");
            switch (mode) {
                case VAL_ONLY:
                    // With lowerIsBetter the comparison is <, otherwise >. Ties keep the earlier
                    // record.
                    if(lowerIsBetter && candidateValidationFitness < bestValidationFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                    }
                    else if(!lowerIsBetter && candidateValidationFitness > bestValidationFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                    }
                    break;
                case TRAIN_ONLY:
                    if(lowerIsBetter && candidateTrainFitness < bestTrainFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                    }
                    else if(!lowerIsBetter && candidateTrainFitness > bestTrainFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                    }
                    break;
                case TEST_ONLY:
                    if(lowerIsBetter && candidateTestFitness < bestTestFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                    }
                    else if(!lowerIsBetter && candidateTestFitness > bestTestFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                    }
                    break;
                case BETTER_TRAIN:
                    // Besides improving validation, the candidate's own training fitness must be
                    // no worse than its validation fitness.
                    if(lowerIsBetter && candidateValidationFitness < bestValidationFitness && candidateTrainFitness <= candidateValidationFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                    }
                    else if(!lowerIsBetter && candidateValidationFitness > bestValidationFitness && candidateTrainFitness >= candidateValidationFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                    }
                    break;
                case AVERAGE:
                    if(lowerIsBetter && candidateAverageFitness < bestAverageFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestAverageFitness = candidateAverageFitness;
                    }
                    else if(!lowerIsBetter && candidateAverageFitness > bestAverageFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestAverageFitness = candidateAverageFitness;
                    }
                    break;
            }
            line = reader.readLine();
        }
        // The chosen test fitness is always printed to stderr as a trace.
        System.err.println("best test="+bestTestFitness);
        reader.close();
        return new double[]{bestTrainFitness, bestValidationFitness, bestTestFitness};
    }

    public static String getBestIndividualAsString(String fileName, boolean lowerIsBetter, SELECT_MODE mode) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String line = reader.readLine();
        while(!line.contains("training fitness"))
            line = reader.readLine();

        String bestIndividual = "";

        String[] sub1 = line.split("training fitness");
        String[] sub2 = sub1[sub1.length - 1].split(",");
        // The individual is taken as the text before the marker with its last two characters, a
        // separator, removed. This throws if the prefix is shorter than two characters.
        bestIndividual = sub1[0].substring(0, sub1[0].length()-2);
        String candidateIndividual = bestIndividual;
        // This guard runs only after the substring above, so a short prefix throws before it can
        // apply.
        if(sub2.length < 1){
            System.err.println("PostProcessor: Result file has unknown format. Returning Nan.");
            return "";
        }
        double bestTrainFitness = Double.parseDouble(sub2[0].split("=")[1]);
        double bestValidationFitness = Double.NaN, bestTestFitness = Double.NaN, bestAverageFitness = Double.NaN;
        if(line.contains("validation fitness")) {
            bestValidationFitness = getFitnessField(line, "validation fitness");
            bestAverageFitness = (bestTrainFitness + bestValidationFitness)/2;
        }
        bestTestFitness = getFitnessField(line, "test fitness");

        line = reader.readLine();
        while (line != null) {
            while (line != null && !line.contains("training fitness"))
                line = reader.readLine();
            if (line == null)
                break;
            sub1 = line.split("training fitness");
            candidateIndividual = sub1[0].substring(0, sub1[0].length()-2);
            sub2 = sub1[sub1.length - 1].split(",");

            // Unlike the first record, a later record has no format guard here, so a field without
            // "=" throws ArrayIndexOutOfBoundsException.
            double candidateTrainFitness = Double.parseDouble(sub2[0].split("=")[1]);
            double candidateValidationFitness = Double.NaN, candidateTestFitness = Double.NaN, candidateAverageFitness = Double.NaN;
            if (line.contains("validation fitness")) {
                candidateValidationFitness = getFitnessField(line, "validation fitness");
                candidateAverageFitness = (candidateTrainFitness + candidateValidationFitness)/2;
            }
            candidateTestFitness = getFitnessField(line, "test fitness");
            switch (mode) {
                case VAL_ONLY:
                    if(lowerIsBetter && candidateValidationFitness < bestValidationFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestIndividual = candidateIndividual;
                    }
                    else if(!lowerIsBetter && candidateValidationFitness > bestValidationFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestIndividual = candidateIndividual;
                    }
                    break;
                case TRAIN_ONLY:
                    if(lowerIsBetter && candidateTrainFitness < bestTrainFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestIndividual = candidateIndividual;
                    }
                    else if(!lowerIsBetter && candidateTrainFitness > bestTrainFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestIndividual = candidateIndividual;
                    }
                    break;
                case TEST_ONLY:
                    if(lowerIsBetter && candidateTestFitness < bestTestFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestIndividual = candidateIndividual;
                    }
                    else if(!lowerIsBetter && candidateTestFitness > bestTestFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestIndividual = candidateIndividual;
                    }
                    break;
                case BETTER_TRAIN:
                    if(lowerIsBetter && candidateValidationFitness < bestValidationFitness && candidateTrainFitness <= candidateValidationFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestIndividual = candidateIndividual;
                    }
                    else if(!lowerIsBetter && candidateValidationFitness > bestValidationFitness && candidateTrainFitness >= candidateValidationFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestIndividual = candidateIndividual;
                    }
                    break;
                case AVERAGE:
                    if(lowerIsBetter && candidateAverageFitness < bestAverageFitness){
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestAverageFitness = candidateAverageFitness;
                        bestIndividual = candidateIndividual;
                    }
                    else if(!lowerIsBetter && candidateAverageFitness > bestAverageFitness) {
                        bestTrainFitness = candidateTrainFitness;
                        bestValidationFitness = candidateValidationFitness;
                        bestTestFitness = candidateTestFitness;
                        bestAverageFitness = candidateAverageFitness;
                        bestIndividual = candidateIndividual;
                    }
                    break;
            }
            line = reader.readLine();
        }
        reader.close();
        return bestIndividual;
    }

    /**
     * Gets the fitnesses of the best individual, as scored on its validation fitness, of the population. The layout of the
     * array is {validation, testing} fitnesses. If either of these fitnesses is not present, Double.NaN will be used
     * as a placeholder.
     * @param fileName
     * The file from which the information will be taken.
     * @return
     * The fitnesses of the best individual, as scored on its validation fitness, of the population. The layout of the
     * array is {validation, testing} fitnesses. If either of these fitnesses is not present, Double.NaN will be used
     * as a placeholder.
     * @throws IOException
     */
    public static double[] getBestValidationAndTestFitness(String fileName, boolean lowerIsBetter) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String line = reader.readLine();
        while(!line.contains("training fitness"))
            line = reader.readLine();

        // Records are the lines holding "training fitness", with each value read by its name, as
        // the other readers do.
        double fitnessTest = getFitnessField(line, "test fitness");
        double fitnessValidation = getFitnessField(line, "validation fitness");
        line = reader.readLine();
        while (line != null) {
            if(!line.contains("training fitness")){
                line = reader.readLine();
                continue;
            }

            double valFitness = getFitnessField(line, "validation fitness");
            double testFitness = getFitnessField(line, "test fitness");
            if(lowerIsBetter && valFitness< fitnessValidation){
                fitnessValidation = valFitness;
                fitnessTest = testFitness;
            }
            else if(!lowerIsBetter && valFitness > fitnessValidation){
                fitnessValidation = valFitness;
                fitnessTest = testFitness;
            }
            line = reader.readLine();
        }

        reader.close();
        return new double[]{fitnessValidation, fitnessTest};
    }

    /**
     * Reads the value that ResultWriter writes as "name = value" in a record, or NaN when the
     * record has no such field.
     */
    private static double getFitnessField(String line, String name) {
        int start = line.lastIndexOf(name + " = ");
        if(start < 0)
            return Double.NaN;
        return Double.parseDouble(line.substring(start + name.length() + 3).split(",")[0].trim());
    }
    //</editor-fold>

    //<editor-fold desc="get classification data">
    /**
     * Returns a classification threshold to discriminate between two datasets, one of which is considered the
     * 'positives' and the other the 'negatives'. The point at which the threshold is set is such that, if
     * {@code targetNumber} datapoints were considered 'positive' above the threshold, the threshold would fall
     * evenly inbetween two of the original score points.
     * @param targetNumber
     * The number of datums to be considered positive above the set threshold. All datums with scores below the threshold
     * will become negative.
     * @param onlyPositive
     * Currently has no effect on the result.
     * @param data
     * The data on which the threshold will be set. The array is of length 2, where for each index {@code i}, {@code data[0][i]}
     * is the score of the {@code i}th datapoint and {@code data[1][i]} denotes whether it is to be treated as a positive example
     * (where any value greater than 0 will result in the datum being treated as a positive example).
     * @return
     * an array detailing the threshold and the associated classification data, whereby
     * {threshold, true positives, false positives, true negatives, false negatives}
     */
    public static double[] setThreshold(int targetNumber, boolean onlyPositive, double[][] data){
        // data[0] holds the scores and data[1] the labels, and both must have the same length.
        int len = data[0].length;
        if(targetNumber > len){
            System.err.println("PostProcessor: targetNumber must be less than or equal to the number of data points.");
            return null;
        }

        // false is taken as descending here, so order[0] is the highest score and the top
        // targetNumber entries sit above the threshold. targetNumber must be at least 1, or
        // order[-1] throws.
        int[] order = Utils.ShellSortValues(data[0], false);

        double threshold;

        // With every point positive there is no next score, so the gap between the two
        // lowest-ranked scores is reused to place the threshold just past the last one; this needs
        // at least two points.
        if(targetNumber == len)
            threshold = data[0][order[targetNumber - 1]] + (data[0][order[len-1]] - data[0][order[len-2]]) / 2;
        else
            threshold = data[0][order[targetNumber - 1]] + (data[0][order[targetNumber]] - data[0][order[targetNumber - 1]])/2;
        double tp = 0, fp = 0, tn = 0, fn = 0;

        for(int i = 0; i < len; i++){
            // Only a score strictly above the threshold counts as positive, so a score equal to it
            // is negative.
            if(data[0][i] > threshold){
                if(data[1][i] > 0)
                    tp++;
                else
                    fp++;
            }
            else{
                if(data[1][i] > 0)
                    fn++;
                else
                    tn++;
            }
        }
        return new double[]{threshold, tp, fp, tn, fn};
    }

    /**
     * Returns a classification threshold to discriminate between two datasets, one of which is considered the
     * 'positives' and the other the 'negatives'. The lowest valued threshold which allows for a target PPV will be returned
     * @param ppv
     * The target positive predictive value (i.e. the proportion of all data classified as positive that are true positives)*
     * @param data
     * The data on which the threshold will be set. The array is of length 2, where for each index {@code i}, {@code data[0][i]}
     * is the score of the {@code i}th data-point and {@code data[1][i]} denotes whether it is to be treated as a positive example
     * (where any value greater than 0 will result in the datum being treated as a positive example).
     * @return
     * an array detailing the threshold and the associated classification data, whereby
     * {threshold, true positives, false positives, true negatives, false negatives}
     */
    public static double[] setThresholdForPPV(double ppv, double[][] data){
        // Ascending order: the loop below moves points from predicted-positive to
        // predicted-negative starting with the lowest score, so the first threshold reaching the
        // target is the lowest one.
        int[] order = Utils.ShellSortValues(data[0], true);

        double tp = 0, fp = 0, tn = 0, fn = 0;

        int len = order.length;

        // Start with the threshold below every score, so every positive is a true positive and
        // every negative a false positive.
        for(int i = 0; i < len; i++){
            if(data[1][i] > 0)
                tp++;
            else
                fp++;
        }

        // For example, 3 positives and 1 negative give 0.75, which already beats a target of 0.7,
        // so the threshold is put half a gap below the lowest score. The test is strict, so a
        // ratio equal to ppv does not count.
        if(tp / (tp+fp) > ppv) //an instance in which a threshold can be found below all of the scores
            return new double[]{data[0][order[0]] - (data[0][order[1]] - data[0][order[0]])/2, tp, fp, 0, 0};

        for(int i = 0; i < len; i++){
            if(data[1][order[i]] > 0){
                tp--;
                fn++;
            }
            else {
                fp--;
                tn++;
            }
            // Once every point is negative, tp+fp is 0 and 0/0 is NaN, which fails the test, so
            // the loop falls through to the null return.
            if(tp / (tp+fp) > ppv){
                // The final index has no next score, so the threshold is put half the last gap
                // above the highest one; this needs at least two points.
                if(i == len - 1) //an instance in which a threshold can be found above all of the scores
                    return new double[]{data[0][order[i]] + (data[0][order[i]] - data[0][order[i-1]])/2, tp, fp, tn, fn};
                else
                    return new double[]{(data[0][order[i]] + data[0][order[i+1]])/2, tp, fp, tn, fn};
            }
        }
        System.err.println("PostProcessor error: Unable to set threshold to achieve target PPV of "+ppv+". Returning null.");
        return null;
    }

    /**
     * Obtains all metrics regarding classification of datums at a given threshold, assuming that all scores above the threshold
     * are to be marked 'positive' and all below marked 'negative'
     * @param data
     * The data from which to retrieve the metrics. The array is of length 2, where for each index {@code i}, {@code data[0][i]}
     * is the score of the {@code i}th datapoint and {@code data[1][i]} denotes whether it is to be treated as a positive example
     * (where any value greater than 0 will result in the datum being treated as a positive example).
     * @param threshold
     * The defined threshold above which datums will be treated as positive, and those below as negative
     * @return
     * data detailing the threshold and the associated classification metrics, whereby
     * {threshold, true positives, false positives, true negatives, false negatives}
     */
    public static double[] getAllClassificationData(double[][] data, double threshold){
        int len = data[0].length;

        double tp = 0, fp = 0, tn = 0, fn = 0;


        for(int i = 0; i < len; i++){
            // This uses the same strict > rule as setThreshold, so results from the two methods
            // agree for the same threshold.
            if(data[0][i] > threshold){
                if(data[1][i] > 0)
                    tp++;
                else
                    fp++;
            }
            else{
                if(data[1][i] > 0)
                    fn++;
                else
                    tn++;
            }
        }
        return new double[]{threshold, tp, fp, tn, fn};
    }
    //</editor-fold>
}
