/*
 * Collects ad breaks from responses and hands them out as playable breaks. extendSession files
 * each new break under the trigger of its first condition in breaksByType, or keeps it as the
 * pause handler, and adds its counted ads to adCount. The get methods call findAds, which records
 * currentType, tests the queued breaks with matches and applies playPolicy, removing every break
 * it returns. buildBreak then merges the chosen breaks' ads into one AdBreak. matches reads
 * currentType, so trigger-only conditions are judged against the trigger of the latest findAds
 * call.
 */
package adsdk.internal.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Class that generates AdBreak objects.
 * It decides which breaks to make from the received responses based on the current type of break
 * and the play policy.
 */
public class AdScheduler implements Marker
{
    /**
     * Passed to every AdBreak and pause handler built here.
     */
    public com.velmenix.pulse.Pulse session;

    /**
     * Pending breaks per trigger, in the order extendSession added them; findAds removes breaks
     * from these lists as it returns them.
     */
    public Map<com.velmenix.pulse.AdCondition.ConditionTrigger, ArrayList<AdBreak2>> breaksByType;
    /**
     * Breaks already queued by extendSession, used only to skip a break that a later response
     * repeats; pause breaks are never recorded here.
     */
    public Set<AdBreak2> playedBreaks;

    /**
     * Decides how findAds picks among matching ValueCondition breaks; null or any value other than
     * the handled policies makes that path return no break.
     */
    public com.velmenix.pulse.AdRequestSettings.PlayPolicy playPolicy;
    public com.velmenix.pulse.AdCondition.ConditionTrigger currentType;
    /**
     * Label of the break last handled by extendSession, used only in its log messages.
     */
    public String breakName;
    /**
     * Handler for the most recent pause break; each new pause break replaces it.
     */
    public com.velmenix.pulse.AdSessionHandler pauseAd;
    /**
     * A running total across all responses.
     */
    public int adCount = 0;

    public AdScheduler(com.velmenix.pulse.Pulse session){
        this.session =session;
        breaksByType = new HashMap<com.velmenix.pulse.AdCondition.ConditionTrigger, ArrayList<AdBreak2>>();
        playedBreaks = new HashSet<AdBreak2>();
    }

    /**
     * Returns null when no PLAYBACK_POSITION break matches; any break returned is removed from its
     * queue.
     */
    public AdBreak getMidrollAd(PlaybackPosition playbackPosition) {

         ArrayList<AdBreak2> midrolls =  findAds(com.velmenix.pulse.AdCondition.ConditionTrigger.PLAYBACK_POSITION, playbackPosition);
        return buildBreak(midrolls, com.velmenix.pulse.AdRequestSettings.AdBreakType.MIDROLL);
    }

    /**
     * Concatenates, in list order, the actions of the first session state of each break into one
     * AdBreak, so every break needs at least one entry in ads. Null or empty input gives null, so
     * callers see no break rather than an empty one.
     */
    public final AdBreak buildBreak(ArrayList<AdBreak2> breaks, com.velmenix.pulse.AdRequestSettings.AdBreakType adBreakType) {
        if (breaks==null || breaks.isEmpty()) return null;
        ArrayList<com.velmenix.pulse.Ad> ads = new ArrayList<com.velmenix.pulse.Ad>();
        for(AdBreak2 ab : breaks) {
            ads.addAll(ab.getAds().get(0).getActions());
        }
        AdBreak adBreak = new AdBreak(session, ads);
        adBreak.breakType = adBreakType;
        return adBreak;
    }

    /**
     * Two paths. A matching break is returned at once, alone, when the policy is IGNORE or its
     * first condition is not a ValueCondition. Otherwise matching ValueCondition breaks are
     * gathered by threshold and the policy chooses among them. Returns null when nothing qualifies
     * or the policy is none of the handled ones.
     */
    public final ArrayList<AdBreak2> findAds(com.velmenix.pulse.AdCondition.ConditionTrigger type, PlaybackPosition playbackPosition) {

        // The live list from the map, so removals here drop breaks from the queue itself.
        ArrayList<AdBreak2> playBreaks = breaksByType.get(type);
        // Set before matching, because matches compares trigger-only conditions against
        // currentType.
        currentType=type;
        ArrayList<AdBreak2> finalBreaks = null;
        // Maps threshold to index in playBreaks, sorted ascending; two matches with the same
        // threshold keep only the later index. Example: thresholds 30, 10, 20 at indexes 0, 1, 2
        // give first entry 10→1 and last entry 30→0.
        TreeMap<Float, Integer> eligibleGroup = new TreeMap<Float, Integer>();

        if (playBreaks != null) {
            for (int i = 0; i < playBreaks.size(); i++) {
                AdBreak2 playBreak = playBreaks.get(i);
                if (matches(playBreak.getConditions(), playbackPosition)) {
                    boolean shouldBreak = false;
                    // Parsed as IGNORE || (conditions not empty && !(first instanceof ValueCondition)), since
                    // instanceof binds tighter than ==.
                    if (playPolicy == com.velmenix.pulse.AdRequestSettings.PlayPolicy.IGNORE || !playBreak.getConditions().isEmpty() && playBreak.getConditions().get(0) instanceof com.velmenix.pulse.ValueCondition == false) {
                        shouldBreak = true;
                    }
                    if (shouldBreak) {
                        // Removing at i and returning at once keeps the loop from running over
                        // shifted indexes.
                        playBreaks.remove(i);
                        finalBreaks = new ArrayList<AdBreak2>(Collections.singletonList(playBreak));
                        return finalBreaks;
                    }
                    com.velmenix.pulse.AdCondition acond  = playBreak.getConditions().get(0);
                    if(acond instanceof com.velmenix.pulse.ValueCondition) {
                        // The stored index stays valid because this path removes nothing until the
                        // loop ends.
                        eligibleGroup.put(((com.velmenix.pulse.ValueCondition) playBreak.getConditions().get(0)).threshold, i);
                    }
                }

            }
        }
        if(!eligibleGroup.isEmpty()){
            if(playPolicy == com.velmenix.pulse.AdRequestSettings.PlayPolicy.PLAY_FIRST){
               // Smallest threshold, e.g. the break at 10 out of 10, 20 and 30.
               AdBreak2 playBreak = playBreaks.get(eligibleGroup.firstEntry().getValue());
               playBreaks.remove(playBreak);
               // The returned break is the one removed above.
               AdBreak2 pbreak = playBreak;
               finalBreaks = new ArrayList<AdBreak2>(Collections.singletonList(pbreak));
               return finalBreaks;
            }
           else if(playPolicy == com.velmenix.pulse.AdRequestSettings.PlayPolicy.PLAY_LAST){
                // Largest threshold, e.g. the break at 30 out of 10, 20 and 30.
                AdBreak2 playBreak = playBreaks.get(eligibleGroup.lastEntry().getValue());
                playBreaks.remove(playBreak);
                AdBreak2 pbreak = playBreak;
                finalBreaks = new ArrayList<AdBreak2>(Collections.singletonList(pbreak));
                return finalBreaks;
            }
           else if(playPolicy == com.velmenix.pulse.AdRequestSettings.PlayPolicy.PLAY_ALL_ADS) {
               // Collects first and removes by object afterwards, since removing by index while
               // reading the map would shift the stored indexes.
               ArrayList<AdBreak2> abreaks = new ArrayList<AdBreak2>();
               // Entries come in ascending threshold order, so buildBreak later lays out the
               // earliest threshold's ads first.
               for(Map.Entry<Float, Integer> entry: eligibleGroup.entrySet()){
                   AdBreak2 pbreak = playBreaks.get(entry.getValue());
                   abreaks.add(pbreak);
               }
               for (AdBreak2 abreak : abreaks){
                   playBreaks.remove(abreak);
               }
               if(!abreaks.isEmpty()){
                   finalBreaks = abreaks;
               }
            }
        }
            return finalBreaks;
    }

    /**
     * Breaks already queued are skipped, and breaks with no conditions are skipped entirely and
     * add nothing to adCount.
     */
    public void extendSession(AdResponse response) {
        AdResponse supportedCreatives;
        supportedCreatives = response;
        for (AdBreak2 adbreak : Collections.unmodifiableList(supportedCreatives.creatives)) {
            if (!playedBreaks.contains(adbreak)) {
                if (adbreak.getConditions().size() > 0) {
                    // Only the first condition decides the queue, even when a break has several.
                    com.velmenix.pulse.AdCondition.ConditionTrigger condition = adbreak.getConditions().get(0).trigger;
                      // The ordinal labels feed the log messages only; unlisted ordinals use the
                      // trigger's own name.
                      switch (condition.ordinal()) {
                        case 0:
                            breakName = "preroll";
                            break;
                        case 1:
                            breakName = "postroll";
                            break;
                        case 2:
                            breakName = "pause";
                            break;
                        case 4:
                            breakName = "overlay";
                            break;
                          default:
                              condition.toString();
                              breakName = condition.toString();
                      }
                    // A pause break is held apart: it is not queued and not added to playedBreaks,
                    // so a repeat of it in a later response builds a new handler again.
                    if (condition.equals(com.velmenix.pulse.AdCondition.ConditionTrigger.ON_PAUSE)) {
                        pauseAd = new com.velmenix.pulse.AdSessionHandler(session, adbreak);
                    } else {
                        if (!breaksByType.containsKey(condition)) {
                            breaksByType.put(condition, new ArrayList<AdBreak2>());
                        }

                        ArrayList<AdBreak2> playBreaks = breaksByType.get(condition);
                        playBreaks.add(adbreak);
                        breaksByType.put(condition, playBreaks);
                        playedBreaks.add(adbreak);
                    }
                    // Counts non-INVENTORY actions of the first session state, e.g. three actions
                    // with one INVENTORY add 2 to adCount.
                    List<com.velmenix.pulse.Ad> actions = adbreak.getAds().get(0).getActions();
                    int breakAds = 0;
                    for (int i = 0; i < actions.size(); i++) {
                        com.velmenix.pulse.Ad action = actions.get(i);
                        if (action.type != com.velmenix.pulse.Ad.AdType.INVENTORY) {
                            breakAds++;
                        }
                    }
                    adCount += breakAds;
                    if (condition.equals(com.velmenix.pulse.AdCondition.ConditionTrigger.PLAYBACK_POSITION)) {
                        // Assumes a PLAYBACK_POSITION break's first condition is a ValueCondition; any other
                        // type throws ClassCastException.
                        com.velmenix.pulse.ValueCondition pos = (com.velmenix.pulse.ValueCondition) adbreak.getConditions().get(0);
                        if (breakAds > 0) {
                            UrlUtils.log("Extending session with " + breakAds + "midroll/overlay ads at " + pos.threshold + "s");
                        } else {
                            UrlUtils.log("Couldn't extend session with midroll/overlay ads at " + pos.threshold + "s; no ads returned");
                        }

                    } else {
                        if (breakAds > 0) {
                            UrlUtils.log("Extending session with " + breakAds + " " + breakName + " ad");
                        } else {
                            UrlUtils.log("Couldn't extend session with " + breakName + "ads; no ads returned");
                        }
                    }
                    UrlUtils.log("Session updated");

                }
            }
        }
    }

    /**
     * A list matches when any one condition matches and its nested children also match,
     * recursively. An empty list always matches.
     */
    public final boolean matches(List<com.velmenix.pulse.AdCondition> conditions, PlaybackPosition playbackPosition){
        // Same unit as the condition's threshold, which the logs report in seconds.
        float adThreshold =0.3f;
        // Conditions are tried in order; the first one that passes together with all its children
        // ends the search with true.
        if(conditions.size()>0){
            for(com.velmenix.pulse.AdCondition condition : conditions){
                boolean cond = false;
                com.velmenix.pulse.AdCondition.ConditionTrigger trigger = condition.trigger;
                // Ordinals 0 to 2 depend only on currentType. Ordinals 3 to 5 compare the position
                // playbackPosition reports for the trigger with a ValueCondition threshold. A
                // condition that is not a ValueCondition, or an operator other than ordinal 0 or
                // 1, stays false.
                switch(trigger.ordinal()){
                    // triggers without a position only need to be the current type
                    case 0:
                    case 1:
                    case 2:
                        cond = currentType == condition.trigger;
                        break;
                    case 3:
                        if(condition instanceof com.velmenix.pulse.ValueCondition){

                            long contentPosition= playbackPosition.positionOf(condition.trigger);
                            com.velmenix.pulse.ValueCondition playbackCond = (com.velmenix.pulse.ValueCondition) condition;
                            // Outside IGNORE, ordinal 3 ignores the operator and matches any
                            // threshold crossed between previousPosition and the current position,
                            // within 0.3 on either side.
                            if(playPolicy != com.velmenix.pulse.AdRequestSettings.PlayPolicy.IGNORE){
                                // positions passed since the previous position are collected for the play policy
                                // Example: previous 5, current 12, threshold 10 passes, because 12 ≥ 9.7
                                // and 5 < 10.3.
                                cond = contentPosition >= (playbackCond.threshold - adThreshold) && playbackPosition.previousPosition < (playbackCond.threshold + adThreshold);
                            } else {
                                switch(playbackCond.getOperator().ordinal()){
                                    // within the threshold window
                                    case 0:
                                        // contentPosition is a long. With threshold 10, (9.7, 10.3]
                                        // matches 10 only, and in case 1, ≥ 9.7 matches 10 and
                                        // above.
                                        cond=   ((contentPosition<= (playbackCond.threshold+ adThreshold)) && (contentPosition> playbackCond.threshold - adThreshold)) ? true : false;
                                        break;

                                    // at or past the threshold
                                    case 1:
                                        cond= contentPosition >= (playbackCond.threshold - adThreshold) ? true: false;
                                        break;
                                }
                            }

                        }
                        break;
                    // Ordinals 4 and 5 never use previousPosition or the play policy, only the
                    // operator window.
                    case 4:
                    case 5:
                        if(condition instanceof com.velmenix.pulse.ValueCondition){

                            long contentPosition= playbackPosition.positionOf(condition.trigger);
                            com.velmenix.pulse.ValueCondition playbackCond = (com.velmenix.pulse.ValueCondition) condition;
                            switch(playbackCond.getOperator().ordinal()){
                                // within the threshold window
                                case 0:
                                    cond=   ((contentPosition<= (playbackCond.threshold+ adThreshold)) && (contentPosition> playbackCond.threshold - adThreshold)) ? true : false;
                                    break;

                                // at or past the threshold
                                case 1:
                                    cond= contentPosition >= (playbackCond.threshold - adThreshold) ? true: false;
                                    break;
                            }

                        }
                        break;
                }
                if(cond){
                    // Children are checked only after the parent passes; an empty children list
                    // passes.
                    cond = matches(Collections.unmodifiableList(condition.children) , playbackPosition);
                }
                if(cond){
                    return true;
                }
            }
            return false;
        }
        else
            return true;
    }


    /**
     * Returns null when no ON_CONTENT_END break matches; a returned break leaves its queue.
     */
    public AdBreak getPostrollAd(PlaybackPosition playbackPosition) {

        ArrayList<AdBreak2> postrolls = findAds(com.velmenix.pulse.AdCondition.ConditionTrigger.ON_CONTENT_END, playbackPosition);
        return buildBreak(postrolls, com.velmenix.pulse.AdRequestSettings.AdBreakType.POSTROLL);
    }

    /**
     * Returns null when no ON_BEFORE_CONTENT break matches; a returned break leaves its queue.
     */
    public AdBreak getPrerollAd(PlaybackPosition playbackPosition) {
        ArrayList<AdBreak2> prerolls = findAds(com.velmenix.pulse.AdCondition.ConditionTrigger.ON_BEFORE_CONTENT, playbackPosition);
        return buildBreak(prerolls, com.velmenix.pulse.AdRequestSettings.AdBreakType.PREROLL);
    }
}
