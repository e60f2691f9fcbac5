/*
 * Tests the rule-deciding pieces: that a DecisionStrategy asks its rules in order and stops early,
 * that the group qualifier rule lets through devices when the group is absent or unknown, and how
 * VersionHelper packs a version into an int.
 */
package net.syralia.fw.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.GroupManager;

import org.junit.Test;

public class DecisionRulesTest {

    private final List<String> asked = new ArrayList<>();

    private DecisionRule rule(String name, boolean accept) {
        // Each rule records its name in asked before it answers; add on an ArrayList always
        // returns true, so the result is just accept.
        return target -> asked.add(name) && accept;
    }

    @Test
    public void theStrategyAsksInOrderAndStopsOnceTheAnswerIsKnown() {
        DecisionStrategy or = new DecisionStrategy();
        or.add(rule("a", false));
        or.add(rule("b", true));
        or.add(rule("c", true));
        assertTrue(or.decide(new FirmwareTarget()));
        assertEquals(Arrays.asList("a", "b"), asked);
        // With no rules, the OR strategy falls through and returns its default, false.
        assertFalse(new DecisionStrategy().decide(new FirmwareTarget()));

        asked.clear();
        DecisionStrategy and = new DecisionStrategy();
        and.joinLogicalAnd();
        and.add(rule("a", true));
        and.add(rule("b", false));
        and.add(rule("c", true));
        assertFalse(and.decide(new FirmwareTarget()));
        // Under AND, b rejects and ends the loop, so c is never asked.
        assertEquals(Arrays.asList("a", "b"), asked);
    }

    @Test
    public void theGroupQualifierAcceptsMembersAndUnqualifiedOrUnknownGroups() {
        ServerInfo.boot();
        ((GroupManager) ServerInfo.getInstance().getExtension("GroupManager")).setGroup("lab", Arrays.asList("b1"));
        GroupQualifierDecision rule = new GroupQualifierDecision();
        FirmwareTarget target = new FirmwareTarget("b2");
        assertTrue(rule.accept(target));
        target.setGroupQualifier("field");
        // field was never set up as a group, so it is accepted as if there were no qualifier.
        assertTrue(rule.accept(target));
        target.setGroupQualifier("lab");
        // lab holds only b1, so b2 is refused once it names lab; setting its ID to b1 lets it
        // through.
        assertFalse(rule.accept(target));
        target.setDeviceID("b1");
        assertTrue(rule.accept(target));
    }

    @Test
    public void versionsAreFourEightBitFieldsAndTheFourthShowsWhenSet() {
        assertEquals("1.2.3", VersionHelper.formatVersion(0x01020300));
        assertEquals("1.2.3.4", VersionHelper.formatVersion(new Integer(0x01020304)));
        assertEquals(0x01020300, VersionHelper.parseVersion("1.2.3"));
        // As the expected value shows, 256 does not fit eight bits and gives 0 in the second
        // field, 5 and 0 fill the next two fields, and the fifth part, 9, is dropped.
        assertEquals(0x01000500, VersionHelper.parseVersion("1.256.5.0.9"));
    }
}
