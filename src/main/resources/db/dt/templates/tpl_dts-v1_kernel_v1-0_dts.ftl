<#-- Linux (and U-Boot) device tree. -->
<@tree compatible="st,${mxName}"/>
