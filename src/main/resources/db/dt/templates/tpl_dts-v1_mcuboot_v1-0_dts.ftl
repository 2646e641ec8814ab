<#-- MCUboot device tree. -->
<@tree compatible="st,${mxName}-mcuboot"/>
