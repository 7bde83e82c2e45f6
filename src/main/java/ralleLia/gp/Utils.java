/*
 * Static helpers for a genetic-programming package. They turn class labels into +1/-1 targets,
 * measure prefix-encoded trees, draw random or rank-weighted orderings, sort by index, compare two
 * trees and score classifier output by ROC area. Trees are Vectors of Component in prefix order,
 * where a Terminal closes a branch and a TwoInputFunction opens a second one. getEndOfFragment,
 * getFragmentDepths, getDepth and getDistance all walk that layout with a pending-branch counter
 * or a stack of depths. Both probabilistic index methods use removeRouletteValue to draw without
 * replacement, and getAUROC builds on getAllROCCoordinates and ShellSortPoints.
 */
package ralleLia.gp;

import ralleLia.gp.function.TwoInputFunction;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class Utils
{
    /**
     * Gives each label row one column per option: 1 where the trimmed label equals the option and
     * -1 elsewhere. For example, labels {"a","b"} with options {"a","b","c"} yield
     * {{1,-1,-1},{-1,1,-1}}. Options are not trimmed, so they must already match trimmed labels,
     * as getOutputClasses returns them. A label that matches no option gets an all -1 row.
     */
    public static double[][] stringToNumericTargets(String[] categoryStr, String[] categoryOptions)
    {
        int numClasses = categoryStr.length;
        int numCatGroups = categoryOptions.length;

        double[][] cat = new double[numClasses][numCatGroups];

        for (int i = 0; i < numClasses; i++)
            for (int j = 0; j < numCatGroups; j++)
                if (categoryStr[i].trim().equals(categoryOptions[j]))
                    cat[i][j] = 1;
                else
                    cat[i][j] = -1;

        return cat;
    }


    /**
     * Returns the last index of the subtree that begins at iStart+1, so callers pass one less than
     * that subtree's root. The counter starts at one pending subtree; each Terminal closes one,
     * each TwoInputFunction adds one, and any other component leaves it unchanged. Running off the
     * end counts as closing a branch and pins the result to the last index. Example: for [Plus,
     * Minus, x, y, z] with iStart 0, Minus gives 2, x gives 1 and y gives 0, so 3 is returned.
     */
    public static int getEndOfFragment(Vector<Component> v, int iStart)
    {
        int iEnd = iStart;
        int iDepth = 1;
        do {
            iEnd++;
            if (v.size() == iEnd) {
                iDepth--;
                iEnd--;
            }
            else if (v.get(iEnd) instanceof Terminal)
                iDepth--;

            else if (v.get(iEnd) instanceof TwoInputFunction)
                iDepth++;

        } while (iDepth > 0);

        return iEnd;
    }


    /**
     * Returns {iA, iB}: iA comes from replaying the prefix walk up to iStart, and iB is the
     * largest depth met while walking iStart+1..iEnd, with the root at depth 1. A stack holds the
     * depth of each two-input node whose second child is still pending. A Terminal pops it, so the
     * next node lands one level below that parent. Example: for [Plus, Minus, x, y, z] with iStart
     * 1 and iEnd 3, the first walk ends at depth 2 for Minus, then x and y both reach 3, giving
     * {2,3}.
     */
    public static int[] getFragmentDepths(Vector<Component> v, int iStart, int iEnd)
    {
        int iA = 0;
        int iB = 0;
        int iDepth = 0;
        Vector depthA = new Vector();
        for (int i=0; i<iStart+1; i++)
        {
            iDepth++;
            if (v.get(i) instanceof Terminal)
            {
                // An empty stack at a Terminal means the whole tree has closed, so the walk stops.
                if (depthA.size() == 0)
                    break;
                iDepth = (Integer) depthA.get(depthA.size()-1);
                depthA.remove(depthA.size()-1);
            }

            else if (v.get(i) instanceof TwoInputFunction)
                depthA.add(iDepth);
        }
        iA = iDepth;
        iDepth = iB = iA;

        Vector depthB = new Vector();
        // A two-input start node is the first parent whose second child is pending.
        if (v.get(iStart) instanceof TwoInputFunction)
            depthB.add(iA);
        // iB starts at iA and only grows, so it is never below iA.
        for (int i=iStart+1; i<iEnd+1; i++)
        {
            iDepth++;
            if (iDepth > iB)
                iB = iDepth;

            if (v.get(i) instanceof Terminal)
            {
                if (depthB.size() == 0)
                    break;
                iDepth = (Integer) depthB.get(depthB.size()-1);
                depthB.remove(depthB.size()-1);
            }

            else if (v.get(i) instanceof TwoInputFunction)
                depthB.add(iDepth);
        }

        return new int[]{iA,iB};
    }


    /**
     * Runs the same prefix walk as the first half of getFragmentDepths, through iEnd. For a
     * function node at iEnd the result is its depth with the root at 1. After a Terminal it is the
     * depth popped from the stack.
     */
    public static int getDepth(Vector<Component> v, int iEnd)
    {
        Vector depthA = new Vector();
        int iDepth = 0;
        for (int i=0; i<iEnd+1; i++)
        {
            iDepth++;
            if (v.get(i) instanceof Terminal)
            {
                if (depthA.size() == 0)
                    break;
                iDepth = (Integer) depthA.get(depthA.size()-1);
                depthA.remove(depthA.size()-1);
            }

            else if (v.get(i) instanceof TwoInputFunction)
                depthA.add(iDepth);
        }
        return iDepth;
    }


    /**
     * Picks iNumFeaturesToSelect distinct values from 0..iLength-1 without replacement, in draw
     * order. A count above iLength or below zero prints an error and returns null, and zero gives
     * an empty array.
     */
    public static int[] getRandomIndices(int iLength, int iNumFeaturesToSelect)
    {
        if (iNumFeaturesToSelect > iLength || iNumFeaturesToSelect < 0) {
            System.err.println("Utils: Invalid number of random indices requested");
            return null;
        }

        Random generator = new Random();
        int[] iFeatures = new int[iNumFeaturesToSelect];

        Vector<Integer> vFeatures = new Vector<Integer>();
        for (int i=0; i<iLength; i++)
            vFeatures.add(i);

        for (int i=0; i<iFeatures.length; i++)
        {
            // nextDouble is below 1, so the index stays within the iLength-i values still left in
            // vFeatures; removing the picked value keeps each pick distinct.
            int iIndex = (int)(generator.nextDouble()*(iLength-i));
            iFeatures[i] = vFeatures.get(iIndex);
            vFeatures.remove(iIndex);
        }

        return iFeatures;
    }


    /**
     * Returns a random permutation of 0..iLength-1 by drawing one double per position and taking
     * its rank in a sorted copy. For example, draws {0.7,0.2,0.5} sort to {0.2,0.5,0.7} and give
     * {2,0,1}.
     */
    public static int[] getRandomIndices(int iLength)
    {
        Random generator = new Random();
        int[] iFeatures = new int[iLength];

        double[] dFeatures = new double[iLength];
        double[] dFeatures2 = new double[iLength];

        for (int i=0; i<iFeatures.length; i++) {
            dFeatures[i] = generator.nextDouble();
            dFeatures2[i] = dFeatures[i];
        }
        Arrays.sort(dFeatures);
        for (int i=0; i<iFeatures.length; i++) {
            iFeatures[i] = Arrays.binarySearch(dFeatures, dFeatures2[i]);
            // Two equal draws would share a rank and leave another rank unused, so the whole
            // permutation is redrawn.
            if (i>0 && dFeatures[i] == dFeatures[i-1]) {
                System.err.println("ERROR. Duplicate values when creating indices!");
                return getRandomIndices(iLength);
            }
        }
        return iFeatures;
    }


    /**
     * Sorts a clone and moves the indices alongside it, so d is left untouched. A flag of true
     * sorts ascending and false sorts descending.
     */
    public static int[] ShellSortValues(double[] d, boolean low_highFlag)
    {
/** This function takes an array and sorts it
 *  using ShellSort. This algorithm will be
 *  used in particular to rank arrays. It
 *  outputs the original indices in sorted order.**/

        int iLength = d.length;
        double[] dTemp = d.clone();
        int[] iIndices = new int[iLength];
        for (int i=0; i<iLength; i++)
            iIndices[i] = i;

        // Gaps follow 1, 4, 13, 40, ... up to the largest y with y*3+1 below the length. For a
        // length of 10 the passes use gaps 4 then 1, and the final gap of 1 is a plain insertion
        // sort that settles the order.
        int y = 1;
        while (y*3 + 1 < iLength)
            y = y*3 + 1;

        while (y > 0) {
            for (int i=y-1; i<iLength; i++)
            {
                double k = dTemp[i];
                int iIndex = iIndices[i];
                int j = i;
                // Shifting while the earlier value is greater gives ascending order; shifting
                // while it is smaller gives descending order. Equal values never shift.
                while (j >= y && ((low_highFlag == false && dTemp[j-y] < k) || (low_highFlag == true && dTemp[j-y] > k))) {
                    dTemp[j] = dTemp[j-y];
                    iIndices[j] = iIndices[j-y];
                    j = j-y;
                }
                dTemp[j] = k;
                iIndices[j] = iIndex;
            }
            y = y/3;
        }

        return iIndices;
    }


    /**
     * Uses the same gap sort as ShellSortValues, ascending by String.compareTo, and returns the
     * original indices; sa itself is not reordered.
     */
    public static int[] ShellSortStrings(String[] sa) {
        int iLength = sa.length;
        String[] sTemp = sa.clone();
        int[] iIndices = new int[iLength];
        for (int i = 0; i < iLength; i++)
            iIndices[i] = i;

        int y = 1;
        while (y * 3 + 1 < iLength)
            y = y * 3 + 1;

        while (y > 0) {
            for (int i = y - 1; i < iLength; i++) {
                String k = sTemp[i];
                int iIndex = iIndices[i];
                int j = i;
                while (j >= y && (sTemp[j - y].compareTo(k) > 0))
                {
                    sTemp[j] = sTemp[j - y];
                    iIndices[j] = iIndices[j - y];
                    j = j - y;
                }
                sTemp[j] = k;
                iIndices[j] = iIndex;
            }
            y = y / 3;
        }

        return iIndices;
    }


    /**
     * Ascending shortcut for ShellSortValues.
     */
    public static int[] ShellSortValues(double[] d)
    {
        return ShellSortValues(d, true);
    }


    /**
     * Orders the vector's values by drawing them one at a time without replacement. Position i is
     * weighted i+1, or n-i when isReversed, so later or earlier positions tend to come first. The
     * caller's vector is cloned and left unchanged. dSum holds running weight totals, forming a
     * roulette wheel whose last entry equals dTotal.
     */
    public static int[] getIndicesProbabilistically(Vector<Integer> vDistribution, boolean isReversed)
    {
        Random generator = new Random();
        Vector<Integer> v = (Vector<Integer>)vDistribution.clone();
        int[] iProb = new int[v.size()];

        // n(n+1)/2 is the sum of the weights 1..n, e.g. 6 for three items.
        double dTotal = v.size()*(v.size()+1)/2;
        double[] dSum = new double[v.size()];
        int iIndex = 0;

        double dValue = 0;
        if (isReversed)
        {
            for (int i = 0; i < iProb.length; i++)
            {
                dSum[i] = dValue + iProb.length-i;
                dValue = dSum[i];
            }
        }

        else
        {
            for (int i = 0; i < iProb.length; i++)
            {
                dSum[i] = dValue + i + 1;
                dValue = dSum[i];
            }
        }

        for (int i=0; i<iProb.length; i++)
        {
            // A spin below dTotal lands on a slot. binarySearch returns that slot on an exact hit;
            // otherwise the insertion point is the first running total above the spin. With totals
            // {1,3,6}, a spin of 3.3 gives insertion point 2 and selects the third value.
            iIndex = Arrays.binarySearch(dSum, generator.nextDouble()*dTotal);
            if (iIndex < 0)
                iIndex = -(iIndex+1);
            iProb[i] = v.get(iIndex);
            v.remove(iIndex);
            // The chosen slot's own weight is subtracted so dTotal keeps matching the shrunken
            // wheel; e.g. removing slot 2 of {1,3,6} takes away 3.
            if (iIndex == 0)
                dTotal -= dSum[iIndex];
            else
                dTotal -= (dSum[iIndex] - dSum[iIndex-1]);

            dSum = removeRouletteValue(dSum, iIndex);
        }

        return iProb;
    }


    /**
     * Array form of the method above: copies iDistribution into a Vector and performs the same
     * weighted draw without replacement.
     */
    public static int[] getIndicesProbabilistically(int[] iDistribution, boolean isReversed)
    {
        Random generator = new Random();
        Vector<Integer> v = new Vector<Integer>();
        for (int i=0; i<iDistribution.length; i++)
            v.add(iDistribution[i]);

        int[] iProb = new int[v.size()];

        double dTotal = v.size()*(v.size()+1)/2;
        double[] dSum = new double[v.size()];
        int iIndex = 0;

        double dValue = 0;
        if (isReversed)
        {
            for (int i = 0; i < iProb.length; i++)
            {
                dSum[i] = dValue + iProb.length-i;
                dValue = dSum[i];
            }
        }

        else
        {
            for (int i = 0; i < iProb.length; i++)
            {
                dSum[i] = dValue + i + 1;
                dValue = dSum[i];
            }
        }

        for (int i=0; i<iProb.length; i++)
        {
            iIndex = Arrays.binarySearch(dSum, generator.nextDouble()*dTotal);
            if (iIndex < 0)
                iIndex = -(iIndex+1);
            iProb[i] = v.get(iIndex);
            v.remove(iIndex);
            if (iIndex == 0)
                dTotal -= dSum[iIndex];
            else
                dTotal -= (dSum[iIndex] - dSum[iIndex-1]);

            dSum = removeRouletteValue(dSum, iIndex);
        }

        return iProb;
    }


    /**
     * Returns a wheel one slot shorter. Entries before iIndex are kept and later ones drop by the
     * removed slot's width, so the remaining weights are unchanged; e.g. {1,3,6} without slot 1
     * (width 2) becomes {1,4}.
     */
    private static double[] removeRouletteValue(double[] dValues, int iIndex)
    {
        double[] dNewValues = new double[dValues.length-1];

        double dPiece = 0;
        if (iIndex == 0)
            dPiece = dValues[0];
        else
            dPiece = dValues[iIndex]-dValues[iIndex-1];

        for (int i=0; i<dNewValues.length+1; i++)
        {
            if (i < iIndex)
                dNewValues[i] = dValues[i];
            else if (i > iIndex)
                dNewValues[i-1] = dValues[i] - dPiece;
        }

        return dNewValues;
    }


    /**
     * Collects each distinct trimmed label once and returns them sorted, so each class has a
     * stable position usable with binarySearch or as options for stringToNumericTargets.
     */
    public static String[] getOutputClasses(String[] sLabels)
    {
        Vector<String> v = new Vector<String>();
        for (int i=0; i<sLabels.length; i++)
        {
            String str = sLabels[i].trim();
            if (!v.contains(str))
                v.add(str);
        }

        String[] s = v.toArray(new String[v.size()]);
        Arrays.sort(s);
        return s;
    }


    /**
     * Compares two individuals' node vectors through copies made by Vector.clone.
     */
    public static double getDistance(Individual i1, Individual i2)
    {
        return getDistance((Vector<Component>) i1.getNodes().clone(), (Vector<Component>) i2.getNodes().clone());
    }


    /**
     * Returns the share of the larger tree's nodes that do not match: 1.0 when the roots differ,
     * otherwise (larger size minus matches) divided by larger size. Nodes are compared with
     * Component.equals at aligned prefix positions. On a mismatch both subtrees are skipped whole,
     * so the walk stays aligned. Example: [Plus,x,y] against [Plus,x,Times,y,z] matches Plus and
     * x, then y against Times skips y and the Times y z subtree, giving (5-2)/5 = 0.6.
     */
    public static double getDistance(Vector<Component> v1, Vector<Component> v2)
    {
        int iSize = v1.size();
        int iDifference = v2.size() - iSize;

        int iTempSize = iSize;
        int iSizeAdjusted = v2.size();

        // Swaps so v1 is always the shorter tree; iTempSize bounds the loop by its size and
        // iSizeAdjusted holds the longer size.
        if (iDifference < 0)
        {
            iDifference = -iDifference;
            iSizeAdjusted = iSize;
            iSize = v2.size();
            iTempSize = iSize;

            Vector<Component> v = new Vector<Component>(v1);
            v1 = new Vector<Component>(v2);
            v2 = new Vector<Component>(v);
        }

        int iCount = 0;
        int iStart2 = 0;

        if (v1.get(0).equals(v2.get(0)))
        {
            iCount++;
            iStart2 = 1;

            for (int i=1; i<iTempSize; i++)
            {
                if (v1.get(i).equals(v2.get(iStart2)))
                    iCount++;
                else
                {
                    // getEndOfFragment from i-1 gives the end of the subtree rooted at i. The
                    // loop's i++ and the iStart2++ below then step both walks past their skipped
                    // subtrees.
                    i = getEndOfFragment(v1, i-1);
                    iStart2 = getEndOfFragment(v2, iStart2-1);
                }

                iStart2++;
                // Stops once the longer tree is used up.
                if (iStart2 == iSizeAdjusted)
                    break;
            }
        }
        else
            return 1.0;

        return (double)(iSizeAdjusted-iCount)/iSizeAdjusted;
    }


    /**
     * Rekeys each row's values from factor names to their positions in sFactors, found by
     * binarySearch, so sFactors must be sorted ascending. A name not in sFactors gets a negative
     * key. Keys and values are read from two enumerations in step, pairing the nth key with the
     * nth value.
     */
    public static Hashtable<Integer, Double>[] getNumberedInputs(Hashtable<String, Double>[] htIndexed, String[] sFactors)
    {
        Hashtable<Integer, Double>[] iTempInputs = new Hashtable[htIndexed.length];

        for (int i=0; i<iTempInputs.length; i++)
        {
            iTempInputs[i] = new Hashtable<Integer, Double>();
            for (Enumeration e = htIndexed[i].keys(), f = htIndexed[i].elements(); e.hasMoreElements(); )
            {
                String str = (String)e.nextElement();
                double dValue = (Double)f.nextElement();
                iTempInputs[i].put(Arrays.binarySearch(sFactors, str), dValue);
            }
        }
        return iTempInputs;
    }


    /**
     * Sorts the points in place by x, then by y when x is equal, using the same gap sequence as
     * ShellSortValues.
     */
    private static void ShellSortPoints(Point2D.Double[] points)
    {
        int iLength = points.length;
        int[] iIndices = new int[iLength];
        for (int i=0; i<iLength; i++)
            iIndices[i] = i;

        int y = 1;
        while (y*3 + 1 < iLength)
            y = y*3 + 1;

        while (y > 0) {
            for (int i=y-1; i<iLength; i++)
            {
                Point2D.Double p = new Point2D.Double(points[i].x, points[i].y);
                int iIndex = iIndices[i];
                int j = i;
                while (j >= y && ((points[j-y].x > p.x) || (points[j-y].x==p.x && points[j-y].y > p.y)))
                {
                    points[j] = points[j-y];
                    iIndices[j] = iIndices[j-y];
                    j = j-y;
                }
                points[j] = p;
                iIndices[j] = iIndex;
            }
            y = y/3;
        }
    }


    /**
     * Integrates the ROC curve with the trapezoid rule from (0,0) through the sorted points to
     * (1,1), halving the summed (y1+y2)*(x2-x1) terms once at the end. Returns NaN when one class
     * is absent and throws when the arrays differ in length. Example: scores {0.9,0.1} with labels
     * {1,-1} give points (0,0) and (0,1), so the area is (0+0+2)/2 = 1.
     */
    public static double getAUROC(double[] dValues, double[] dCompare) throws InvalidInputSizeException
    {
        double dArea = 0;
        Point2D.Double[] points = null;

        points = getAllROCCoordinates(dValues, dCompare);
        if (points == null)
            return Double.NaN;

        ShellSortPoints(points);

        // Segment from the origin to the first point.
        dArea += points[0].y*points[0].x;
        for (int i=1; i<dValues.length; i++)
        {
            dArea += (points[i].y + points[i-1].y) * (points[i].x - points[i-1].x);
        }

        // Closing segment from the last point to (1,1).
        dArea += (1+points[dValues.length-1].y)*(1-points[dValues.length-1].x);
        dArea /= 2;

        return dArea;
    }


    /**
     * Returns one point per threshold dValues[j]: x is the share of negatives and y the share of
     * positives whose score is strictly above it. A label counts as positive when dCompare is
     * above 0. Every pair of scores is compared, so time grows with the square of the length.
     * Mismatched lengths throw InvalidInputSizeException, and null is returned when all labels
     * fall in one class, since one rate would divide by zero.
     */
    public static Point2D.Double[] getAllROCCoordinates(double[] dValues, double[] dCompare) throws InvalidInputSizeException
    {
        if (dValues.length != dCompare.length)
            throw new InvalidInputSizeException();

        double d1 = 0;
        double d0 = 0;
        int[] i1Counts = new int[dValues.length];
        int[] i0Counts = new int[dValues.length];
        for (int i=0; i<dValues.length; i++)
        {
            if (dCompare[i] > 0)
                d1++;
            else
                d0++;

            double d = dValues[i];
            for (int j=0; j<dValues.length; j++)
            {
                // The comparison is strict, so the highest unique score gives the point (0,0), and
                // a score equal to the threshold does not count as above it.
                if (d > dValues[j])
                    if (dCompare[i] > 0)
                        i1Counts[j]++;
                    else
                        i0Counts[j]++;
            }
        }
        if (d1 == 0 || d0 == 0)
        {
            System.err.println("getAllROCCords returning null." + (d1==0));
            int iX = 0;
            for (int i=0; i<dCompare.length; i++)
                if (dCompare[i] == 1)
                    iX++;
            return null;
        }

        Point2D.Double[] points = new Point2D.Double[dValues.length];

        for (int i=0; i<points.length; i++)
            points[i] = new Point2D.Double(i0Counts[i]/d0, i1Counts[i]/d1);
        return points;
    }
}
