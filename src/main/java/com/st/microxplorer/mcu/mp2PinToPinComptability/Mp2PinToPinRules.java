/*
 * Maps a PinToPinRules XML document onto nested objects through JAXB: the root holds PinToPinRule
 * entries, each with two endpoint attributes and RuleCategory children, and each category holds
 * Rule entries naming a pin and its own pair of endpoints. With XmlAccessType.NONE only the
 * annotated fields are bound, so the getters take no part in unmarshalling and hand back the bound
 * fields directly.
 */
package com.st.microxplorer.mcu.mp2PinToPinComptability;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * rules used for the Pin2Pin analysis of STM32 MicroProcessor
 */
@XmlRootElement(name = "PinToPinRules")
@XmlAccessorType(XmlAccessType.NONE)
public class Mp2PinToPinRules {
    /**
     * Filled from the repeated PinToPinRule children of the root; when none are present JAXB never
     * assigns the field, so the getter returns null rather than an empty list.
     */
    @XmlElement(name = "PinToPinRule")
    private List<PinToPinRule> pinToPinRules;

    public List<PinToPinRule> getPinToPinRules() {
        return pinToPinRules;
    }

    @XmlAccessorType(XmlAccessType.NONE)
    public static class PinToPinRule
    {
        @XmlAttribute
        public String endPointOne;
        @XmlAttribute
        public String endPointTwo;
        @XmlElement(name = "RuleCategory")
        private List<RuleCategory> ruleCategories;

        public String getEndPointOne()
        {
            return endPointOne;
        }

        public String getEndPointTwo()
        {
            return endPointTwo;
        }

        public List<RuleCategory> getRuleCategories()
        {
            return ruleCategories;
        }

        @XmlAccessorType(XmlAccessType.NONE)
        public static class RuleCategory
        {
            @XmlAttribute
            public String category;
            /**
             * Each Rule child becomes one entry here, and the same null-when-absent rule applies
             * to this list.
             */
            @XmlElement(name = "Rule")
            private List<Rule> rules;

            public String getCategory()
            {
                return category;
            }

            public List<Rule> getRules()
            {
                return rules;
            }

            @XmlAccessorType(XmlAccessType.NONE)
            public static class Rule
            {
                @XmlAttribute
                public String pin;
                @XmlAttribute
                private String endPointOne;
                @XmlAttribute
                private String endPointTwo;

                public String getPin()
                {
                    return pin;
                }

                /**
                 * The only setter in the model, so pin is the one value a caller can change after
                 * unmarshalling; the change lands on the bound object that every holder of this
                 * Rule shares.
                 */
                public void setPin(String pPin)
                {
                    pin = pPin;
                }

                public String getEndPointOne()
                {
                    return endPointOne;
                }

                public String getEndPointTwo()
                {
                    return endPointTwo;
                }
            }
        }
    }
}
