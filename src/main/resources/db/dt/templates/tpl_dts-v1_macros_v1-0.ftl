<#-- Macros shared by the bindings. -->
<#assign mx = configs[0]>
<#assign mxName = mx.socRPN?lower_case + "-mx">
<#macro header>
/*
 * ${mxDtDM.dtsName}: generated for ${mx.device}<#if mx.projectName??>, project ${mx.projectName}</#if>
 * firmware(s): ${mxDtDM.dtsFwsList?join(", ")}
 */
</#macro>
<#macro buildHeader>
# ${mxDtDM.dtsName}: generated for ${mx.device}<#if mx.projectName??>, project ${mx.projectName}</#if>
# firmware(s): ${mxDtDM.dtsFwsList?join(", ")}
</#macro>
<#macro includes>
<#list mxDtDM.pipedInputs as f>
#include "${f}"
</#list>
</#macro>
<#-- The device nodes: pin control, the binding's properties, status. -->
<#macro devices>
<#list mxDtDM.devices as dev>

&${dev.label} {
<#if dev.pinctrlNodes?has_content>
	pinctrl-names = "default";
	pinctrl-0 = <<#list dev.pinctrlNodes as n>&${n}<#sep> </#list>>;
</#if>
<#list dev.properties as name, value>
	<#if value?has_content>${name} = ${value};<#else>${name};</#if>
</#list>
<#if !mxDtDM.controls?seq_contains("noStatusInElmt")>
	status = "okay";
</#if>
};
</#list>
</#macro>
<#-- The pin-control nodes of the devices, in the pin controller of their port. -->
<#macro pinctrl>
<#list [["pinctrl", mx.dtPinCtrlDataModelNoZ], ["pinctrl_z", mx.dtPinCtrlDataModelZ]] as ctrl>
<#assign nodes = []>
<#list mxDtDM.devices as dev><#list dev.pinctrlNodes as n><#if ctrl[1][n]??><#assign nodes = nodes + [n]></#if></#list></#list>
<#if nodes?has_content>

&${ctrl[0]} {
<#list nodes as n>
	${n}: ${n?replace("_", "-")}-0 {
<#list ctrl[1][n] as pinName, pin>
		pins${pin?counter} {
			pins = "${pin.pins}";
			function = "${pin.function}";
			${pin.bias};
		};
</#list>
	};
</#list>
};
</#if>
</#list>
</#macro>
<#-- A whole device tree of a firmware. -->
<#macro tree compatible>
<@header/>
/dts-v1/;
<@includes/>

/ {
	model = "${mx.mcuParams.socName}<#if mx.projectName??> ${mx.projectName}</#if>";
	compatible = "${compatible}", "st,${mx.mcuParams.socFtRPN?lower_case}";
<#if mx.ddrConfigs.general?? && mx.ddrConfigs.general.isConfigured??>

	memory@${mx.ddrConfigs.general.ddrBaseAddress?remove_beginning("0x")} {
		device_type = "memory";
		reg = <${mx.ddrConfigs.general.ddrBaseAddress} ${mx.ddrConfigs.general.ddrSize}>;
	};
</#if>
};
<@devices/>
<@pinctrl/>
</#macro>
