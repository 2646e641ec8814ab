<#-- Clock tree (RCC): its clock and interconnect settings, by group. -->
<@header/>

&rcc {
<#list mx.peripheralRCCParams as group, params>
	/* ${group} */
<#list params as name, value>
	st,${name?lower_case?replace("_", "-")} = <${value}>;
</#list>
</#list>
<#if mx.RCCClockSourceParam.Source??>
	st,clksrc = <<#list mx.RCCClockSourceParam.Source as name, value>${value}<#sep> </#list>>;
</#if>
};
