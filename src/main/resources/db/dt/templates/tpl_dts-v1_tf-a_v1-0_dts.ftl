<#-- TF-A device tree: includes the DDR configuration. -->
<@tree compatible="st,${mxName}-tf-a"/>
