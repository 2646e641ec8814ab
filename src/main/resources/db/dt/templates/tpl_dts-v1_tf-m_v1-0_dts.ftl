<#-- TF-M device tree. -->
<@tree compatible="st,${mxName}-tf-m"/>
